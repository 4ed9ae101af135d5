/*
 * Plays thirty audio clips in sequence, showing the string at the same position of R.array.s27
 * while each plays. One MediaPlayer in sound is reused: playNext, playPrevious, playRange and the
 * replay button move the zero-based cursor index, then reset the player onto that raw clip,
 * prepare and start it. The completion listener set in onCreate calls playNext, so clips chain
 * until the number picked in sp_end is reached; looop swaps it for one that repeats the current
 * clip. Audio focus is requested before the first clip and abandoned on back and on destroy, and
 * an interstitial ad is reloaded after every close.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.AssetFileDescriptor
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Acts as its own audio focus listener: requestAudioFocus registers this instance, and
 * removeAudioFocus passes the same instance back to give focus up.
 */
class S13 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Created once in onCreate already prepared; every later clip change reuses it through reset,
     * setDataSource and prepare rather than creating a new player.
     */
    var sound: MediaPlayer? = null
    var verses: Array<String>? = null
    /**
     * Zero-based cursor shared by verses and clips; it starts at 0 in onCreate and is moved by the
     * navigation methods and the replay button.
     */
    var index: Int? = null
    /**
     * Assigned inside requestAudioFocus, so removeAudioFocus can only run after onCreate has
     * requested focus.
     */
    lateinit var audioManager: AudioManager
    /**
     * True while playing, so the next play() pauses. looop() keeps its own flag, looping.
     */
    var playing = true
    /**
     * While false, completion is handled by playNext; looop flips this flag and swaps the
     * completion listener to match.
     */
    var looping = false
    var s:Int = 0
    /**
     * Thirty raw clips. Position i is played together with verses[i], so both must stay in the
     * same order and length.
     */
    var clips: Array<Int> = arrayOf(R.raw.s271,R.raw.s272,R.raw.s273,
            R.raw.s274,R.raw.s275,R.raw.s276,R.raw.s277,
            R.raw.s278,R.raw.s279,R.raw.s2710,
            R.raw.s2711,R.raw.s2712,R.raw.s2713,
            R.raw.s2714,R.raw.s2715,R.raw.s2716,
            R.raw.s2717,R.raw.s2718,R.raw.s2719,
            R.raw.s2720,R.raw.s2721,R.raw.s2722,
            R.raw.s2723,R.raw.s2724,R.raw.s2725,
            R.raw.s2726,R.raw.s2727,R.raw.s2728,R.raw.s2729,R.raw.s2730)
    /**
     * Loaded in onCreate and again after each close; onBackPressed shows it only once it has
     * finished loading.
     */
    lateinit var mInterstitialAd: InterstitialAd
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    internal lateinit var pulse: Animation
    /**
     * Order matters here: verses and index must be set before the first text is shown, and focus
     * is requested before the first clip starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AdmobAds.loadNativeAds(this, null);
        // Labels are the 1-based numbers of the thirty entries; playRange and the replay button
        // parse the selected label back to an Int.
        val firstNumbers = arrayOf("1", "2", "3", "4", "5", "6", "7","8","9","10",
                "11","12","13","14","15","16","17","18","19","20"
            ,"21","22","23","24","25","26","27","28","29","30"
                )
        val spinner = findViewById<Spinner>(R.id.sp_first)
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)
        // Listed from 30 down, so the first item, which a Spinner selects by default, lets
        // playback run through to the last clip.
        val endNumbers = arrayOf("30", "29", "28", "27", "26", "25", "24","23","22","21",
                "20","19","18","17","16","15","14","13","12","11","10",
                "9","8","7","6","5","4","3","2","1")
        val ends = findViewById<Spinner>(R.id.sp_end)
        ends.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
        // Registering a listener, even an empty one, makes the panel clickable, so taps on it are
        // consumed instead of reaching views behind it.
        findViewById<View>(R.id.ll_listen).setOnClickListener { }
        findViewById<View>(R.id.shose_a).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val layout = findViewById<LinearLayout>(R.id.ll_listen)
                layout.visibility = View.VISIBLE
            }
        })
        findViewById<View>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val layout = findViewById<LinearLayout>(R.id.ll_listen)
                layout.visibility = View.GONE
            }
        })
        // Stops the current clip and hides the panel and replay button before playRange() starts
        // from the chosen first entry.
        findViewById<View>(R.id.img_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sound!!.stop()
                val layout = findViewById<LinearLayout>(R.id.ll_listen)
                layout.visibility = View.GONE
                findViewById<View>(R.id.replayy).visibility = View.GONE
                playRange()
            }
        })

        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<View>(R.id.img_shose).animation = pulse

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // Requesting a new ad on close keeps one loading for the next back press.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).setTypeface(nameFont)
        val s_name = findViewById<TextView>(R.id.s_name)
        s_name.text = "الفجر"

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface(textFont)

        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0
        verses = resources.getStringArray(R.array.s27)

        val tex_s=findViewById<TextView>(R.id.tex_soar)
        tex_s.text = verses!![index!!]
        requestAudioFocus()
        // MediaPlayer.create hands back a player that is already prepared, so start can follow
        // directly without a prepare call.
        sound = MediaPlayer.create(this, clips!![index!!])
        sound!!.start()

        findViewById<ImageView>(R.id.pforward).setOnClickListener {
            playNext()
        }
        findViewById<ImageView>(R.id.ppack).setOnClickListener{
            playPrevious()
        }
        // This listener is what chains clips: each finished clip calls playNext, which advances
        // until the chosen end.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer?) {
                playNext()
            }
        })
        findViewById<ImageView>(R.id.replayy).setOnClickListener{
            try {
                findViewById<ImageView>(R.id.replayy).visibility = View.GONE
                findViewById<ImageView>(R.id.pplay)
                        .setBackgroundResource(R.drawable.ppause)
                playing = true
                sound!!.stop()
                // n - 2 + 1 = n - 1. For example, choosing "5" gives index 4, which is R.raw.s275.
                // Unlike playRange(), this path has no end check.
                index = Integer.parseInt(findViewById<Spinner>(R.id.sp_first).selectedItem.toString()) -2+ 1
                val tex_s=findViewById<TextView>(R.id.tex_soar)
                tex_s.text = verses!![index!!]
                val afd: AssetFileDescriptor =resources.openRawResourceFd(clips!![index!!])
                // reset returns the stopped player to the idle state, the only state in which
                // setDataSource is allowed.
                sound!!.reset()
                sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                sound!!.prepare()
                sound!!.start()
                afd.close()

            } finally {}
        }
    }

        /**
         * number is index + 1, the 1-based position just played; if it equals the sp_end value the
         * run ends, otherwise index grows by one and that clip is loaded. Example: index 4 with
         * end "10" gives number 5, so index becomes 5 and R.raw.s276 starts; at index 9 number is
         * 10 and the run ends. Both the end case and an exception leave the player prepared, the
         * button showing the play icon and replayy visible.
         */
        fun playNext()
        {
            sound!!.stop()
            findViewById<ImageView>(R.id.pplay)
                    .setBackgroundResource(R.drawable.ppause)
            playing = true
            // The text scales from zero to full size about its centre in 600 ms, and the overshoot
            // makes it grow briefly past full size before settling.
            val anim = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            anim.duration = 600
            anim.interpolator = OvershootInterpolator()
            findViewById<View>(R.id.tex_soar).startAnimation(anim)
            try {
                val number=index!! + 1
                // The zero-based index plus one is the number picked in sp_end once that entry has
                // played; with end "10", playback stops after index 9 and it is prepared again.
                val  end=Integer.parseInt(findViewById<Spinner>(R.id.sp_end).selectedItem.toString())
                // When the chosen end is below the current position the numbers never match, so
                // the run continues until an array access throws into the catch below, at the
                // latest when index reaches 30, one past the last clip.
                if (number==end)
                {
                    // After stop the player cannot start again until it is prepared; preparing
                    // here lets play() start the current clip again from its beginning.
                    sound!!.prepare()
                    playing = false
                    findViewById<ImageView>(R.id.pplay)
                            .setBackgroundResource(R.drawable.pplay)
                    findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                    return
                }
                index = index!! + 1
                val tex_s=findViewById<TextView>(R.id.tex_soar)
                tex_s.text = verses!![index!!]
                val afd: AssetFileDescriptor =resources.openRawResourceFd(clips!![index!!])
                sound!!.reset()
                sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                sound!!.prepare()
                sound!!.start()
                afd.close()
            } catch (e: Exception) {
                // Also reached when loading the next clip fails; index keeps the value it was
                // moved to.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay)
                        .setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }
        }

    /**
     * Steps back one entry and plays it without consulting either spinner, and hides replayy
     * because a run is active again.
     */
    fun playPrevious()
    {
        try {
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            sound!!.stop()
            findViewById<ImageView>(R.id.pplay)
                    .setBackgroundResource(R.drawable.ppause)
            playing = true
            val anim = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            anim.duration = 600
            anim.interpolator = OvershootInterpolator()
            findViewById<View>(R.id.tex_soar).startAnimation(anim)
            try {
                // From index 0 this gives -1, verses[-1] throws, and the catch below loads entry 0
                // again, so stepping back at the first clip replays it.
                index = index!! - 1
                val tex_s=findViewById<TextView>(R.id.tex_soar)
                tex_s.text = verses!![index!!]
                val afd: AssetFileDescriptor =resources.openRawResourceFd(clips!![index!!])
                sound!!.reset()
                sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                sound!!.prepare()
                sound!!.start()
                afd.close()
            } catch (e: Exception) {
                sound!!.stop()
                index=0
                val tex_s=findViewById<TextView>(R.id.tex_soar)
                tex_s.text = verses!![index!!]
                val afd: AssetFileDescriptor =resources.openRawResourceFd(clips!![index!!])
                sound!!.reset()
                sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                sound!!.prepare()
                sound!!.start()
                afd.close()
            }
        } finally {
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Each case acts on the same player in sound; ducking lowers both channels to 0.1, and
        // regaining focus sets 1.0 back only when isPlaying is false at that moment.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN ->       // restore full volume
                if (sound!! != null) {
                    if (!sound!!.isPlaying) {
                        sound!!.setVolume(1.0f, 1.0f)
                    }
                }
            AudioManager.AUDIOFOCUS_LOSS ->       // Lost focus for an unbounded amount of time: stop playback and release media player
            {
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()
                if (sound == null) throw NullPointerException()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->       // Lost focus for a short time: pause playback
                if (sound!!.isPlaying) sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->       // Lost focus for a short time: keep playing at a lower volume
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
        }
    }

    /**
     * Uses the stream-based request for lasting focus on the music stream, with this activity as
     * the listener, and returns true only when the request is granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result
    }

    /**
     * Gives up the focus held by this listener; called from both onBackPressed and onDestroy.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this)
    }

    /**
     * Jumps to the entry chosen in sp_first, and stops at once when that entry lies just past the
     * end chosen in sp_end.
     */
    fun playRange()
    {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay)
                .setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = 600
        anim.interpolator = OvershootInterpolator()
        findViewById<View>(R.id.tex_soar).startAnimation(anim)
        var first:Int = Integer.parseInt(findViewById<Spinner>(R.id.sp_first).selectedItem.toString())
        index = first!!
        try {
            // n - 2 + 1 turns the 1-based label into the zero-based index, the same mapping the
            // replay button uses.
            index = index!! -2+1
            val tex_s=findViewById<TextView>(R.id.tex_soar)
            tex_s.text = verses!![index!!]
            val afd: AssetFileDescriptor =resources.openRawResourceFd(clips!![index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
            val current=index
            val  end=Integer.parseInt(findViewById<Spinner>(R.id.sp_end).selectedItem.toString())
            // current is zero-based and end is 1-based, so they match only when first is end + 1.
            // Example: first "6" and end "5" give current 5, equal to 5, so the clip just started
            // is stopped, prepared again and replayy shows; first "3" and end "10" give index 2,
            // which plays and hands over to playNext on completion.
            if (current==end)
            {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay)
                        .setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // Failures inside the try only reveal replayy, so the chosen range can be started
            // again.
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }
    }

    /**
     * Pausing keeps the position, so start continues from it; after a run has ended the player was
     * prepared again, so start plays the current clip from its beginning.
     */
    fun play(view: View) {
        if (playing) {
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay)
                    .setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            findViewById<ImageView>(R.id.pplay)
                    .setBackgroundResource(R.drawable.ppause)
        }
        playing = !playing
    }

    /**
     * When looping is off, this turns it on and completion restarts the same clip. Otherwise
     * completion advances through playNext() again.
     */
    fun looop(view: View) {

        if (!looping) {
            // Keyframes 5, 5, 5, -5 and 0 degrees over 100 ms with repeatCount 10 give eleven
            // runs, about 1.1 s of wobble on the looop button.
            val animator = ObjectAnimator.ofFloat(findViewById<View>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            // Calling start on a player that has completed begins the same clip again from its
            // start, so the current entry repeats until looping is switched off.
            sound!!.setOnCompletionListener { mediaPlayer ->
                findViewById<ImageView>(R.id.pplay)
                        .setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop)
                    .setBackgroundResource(R.drawable.rep1)
        } else {
            val animator = ObjectAnimator.ofFloat(findViewById<View>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            // Restores the completion behaviour set up in onCreate, so clips chain through
            // playNext again.
            sound!!.setOnCompletionListener { mediaPlayer -> playNext() }
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop)
                    .setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    /**
     * Focus is given up first; the ad is shown only when a clip was playing and an ad has loaded,
     * and the activity finishes in either branch.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
            finish()
        } else finish()
    }

    /**
     * Abandons focus again and releases the player, so sound must not be used after this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    private fun requestNewInterstitial() {
        // Builds a request with no extra settings and loads it into the single interstitial, which
        // is reused after each close.
        val adRequest = AdRequest.Builder()
                .build()
        mInterstitialAd.loadAd(adRequest)
    }

}
