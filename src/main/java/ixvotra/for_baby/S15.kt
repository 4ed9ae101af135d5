/*
 * Plays a sequence of fifteen audio clips, each paired with a verse string from R.array.s25 shown
 * in tex_soar, in one activity that owns a single MediaPlayer. The shared index picks both the
 * verse and the clip: onCreate starts clip 0, and playNext, playPrevious, playRange and the replay
 * button all reuse that player through stop, reset, setDataSource, prepare and start. Two spinners
 * bound a range: playRange jumps to the first number, and playNext, which also runs when a clip
 * completes, halts with a replay button once the end number is reached. looop switches the
 * completion listener between repeating and advancing, play toggles pause against the playing
 * flag, and back press may show an interstitial ad before finishing.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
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

class S15 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * The one player for the whole screen, created in onCreate and then reloaded in place, never
     * replaced. Every method uses it with !!, so none of them may run before onCreate sets it.
     */
    var sound: MediaPlayer? = null
    /**
     * True while playing, so the next play() pauses. looop() keeps its own flag, looping.
     */
    var playing: Boolean = true
    var looping = false
    /**
     * Zero-based position shared by verses and clips, so clip number n from a spinner maps to
     * index n - 1. playNext can leave it at 15 and playPrevious can briefly set it to -1; each
     * catch block handles those values.
     */
    var index: Int? = null
    internal lateinit var pulse: Animation
    /**
     * Read from R.array.s25 and indexed with the same index as clips, so entry i is the text shown
     * while clips[i] plays.
     */
    var verses: Array<String>? = null
    lateinit var mInterstitialAd: InterstitialAd
    var s: Int = 0
    /**
     * Fifteen raw clips, matching the fifteen numbers offered by both spinners; an index outside
     * 0..14 throws here.
     */
    var clips: Array<Int> =
        arrayOf(
            R.raw.s251,
            R.raw.s252,
            R.raw.s253,
            R.raw.s254,
            R.raw.s255,
            R.raw.s256,
            R.raw.s257,
            R.raw.s258,
            R.raw.s259,
            R.raw.s2510,
            R.raw.s2511,
            R.raw.s2512,
            R.raw.s2513,
            R.raw.s2514,
            R.raw.s2515
        )
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    lateinit var audioManager: AudioManager
    @SuppressLint("AdapterViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leaves the orientation to the system instead of fixing it.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.s1)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdmobAds.loadNativeAds(this, null)
        var numbers: Array<String>
        // Both spinners show 1..15, but sp_end lists them in reverse, so its default first item is
        // 15 and the default range covers every clip.
        numbers = arrayOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15")
        var spinner1 = findViewById<Spinner>(R.id.sp_first)
        spinner1.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, numbers)
        numbers = arrayOf("15","14","13","12","11","10","9","8","7","6","5","4","3","2","1")
        spinner1 = findViewById(R.id.sp_end)
        // Set an adapter for the spinner
        spinner1.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, numbers)

        var ll_listen = findViewById<LinearLayout>(R.id.ll_listen)
        // Swallows clicks on the overlay so they don't reach the views beneath
        ll_listen.setOnClickListener { }

        // Opens the range chooser overlay; img_close_shose hides it again without changing
        // playback.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                ll_listen.visibility = View.VISIBLE


            }
        })


        var img_close_shose = findViewById<ImageView>(R.id.img_close_shose)
        img_close_shose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                ll_listen.visibility = View.GONE
            }
        })

        // Starting a range hides both the overlay and any replay button left from an earlier stop,
        // then hands off to playRange, which reads the spinners.
        var img_shose = findViewById<ImageView>(R.id.img_shose)
        img_shose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                sound!!.stop()
                ll_listen.visibility = View.GONE
                findViewById<ImageView>(R.id.replayy).visibility=View.GONE
                playRange()
            }
        })

        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId =
            "ca-app-pub-0000000000000000/0000000000"


        // Loads a fresh ad each time one is closed, so a later back press can find one ready.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }

        requestNewInterstitial()


        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).setTypeface(nameFont)
        findViewById<TextView>(R.id.s_name).text = "الشمس"


        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface(textFont)
        var audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Playback starts at the first clip as soon as the screen opens. The Boolean returned by
        // requestAudioFocus is not checked, so the clip plays whether or not focus was granted.
        index = 0
        verses = getResources().getStringArray(R.array.s25)
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        requestAudioFocus()
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()

        findViewById<ImageView>(R.id.pforward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                playNext()

            }
        })
        findViewById<ImageView>(R.id.ppack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                playPrevious()


            }
        })
        // This listener drives auto-advance through the range; looop replaces it and later puts
        // playNext back.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {

                playNext()

            }
        })

       // Restarts from the sp_first clip, as playRange does, but without the animation, the
       // immediate end check and the try block. The end is checked only when playNext runs after
       // this clip.
       findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<ImageView>(R.id.replayy).visibility=View.GONE
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true
                sound!!.stop()
                index=findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()

                // Minus 2 then plus 1 gives the zero-based index: choosing 3 gives 3 - 2 + 1 = 2,
                // which is the third clip.
                index = index!! - 2
                index = index!! + 1
                findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

                // A raw resource is read through its offset and declared length within the
                // package, so all three values go to setDataSource. The descriptor is closed once
                // the player has been set up from it.
                val afd = getResources().openRawResourceFd(clips[index!!])

                // reset returns the stopped player to its idle state, which setDataSource requires
                // before a new source can be loaded.
                sound!!.reset()
                sound!!.setDataSource(
                    afd.fileDescriptor,
                    afd.startOffset,
                    afd.declaredLength
                )
                sound!!.prepare()
                sound!!.start()
                afd.close()

            }
        })

    }
    /**
     * Advances one clip or stops at the chosen end. Called by the forward button, by the
     * completion listener and by looop when repeat is switched off.
     */
    fun playNext(){
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Grows the verse text from zero to full size around its centre over 600 ms, with an
        // overshoot, so each change of verse pops in.
        val anim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.setDuration(600)


        anim.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)
        try {
            // s is the 1-based number of the clip that just played, which is the scale sp_end
            // uses. With index 4 and end 5, s is 5 and playback stops here.
            var s = index!! + 1
            // Playback halts and replay appears once the clip numbered index + 1, counted from 1
            // as in sp_end, is the chosen end. That clip is prepared again for play().
            if (s == findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()) {
                // A stopped MediaPlayer must be prepared again before start, so this lets the next
                // play() call resume the same clip.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
                return
            }

            // Moving past the last clip (index 15 with 15 entries) throws when indexing verses
            // or clips. The catch then shows the replay button instead of playing.
            index = index!! + 1

            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = getResources().openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()


        } catch (e: Exception) {
            // The player was already stopped at the top of this method, so preparing it here lets
            // play() restart the current source. index stays at the value that failed.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }
    }
    /**
     * Steps back one clip with no lower bound from sp_first. From index 0 the step to -1 throws,
     * and the catch restarts clip 0 instead.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).visibility=View.GONE

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.setDuration(600)
        anim.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)


        try {
            index = index!! - 1


            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd1 = getResources().openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                afd1.fileDescriptor,
                afd1.startOffset,
                afd1.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            afd1.close()


        } catch (e: Exception) {

            // Stopping again here is harmless because the player is already stopped, and it covers
            // a failure that came after start.
            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = getResources().openRawResourceFd(clips[index!!])

            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor,
                afd.startOffset,
                afd.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            afd.close()


        }
    }
    /**
     * Reacts to focus changes for the player. The transient cases leave playing and the pplay icon
     * unchanged.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Full volume is restored only while the player is not playing; a clip ducked to
                // 0.1 keeps that volume while it plays on.
                if (!sound!!.isPlaying()) {

                    sound!!.setVolume(1.0f,1.0f)
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying()) {
                    sound!!.stop()

                }

                // After release, this MediaPlayer object can no longer be used for playback.
                sound!!.release()

            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (sound!!.isPlaying()) {
                    sound!!.pause()
                }


            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (sound!!.isPlaying()) {
                    sound!!.setVolume(0.1f  ,0.1f)
                }


            }
        }
    }

    private fun requestAudioFocus(): Boolean {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The audioManager field is set only here, not by the local in onCreate. removeAudioFocus
        // reads this lateinit field, so this must run first.
        this.audioManager=audioManager
        val result = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Gives up focus and reports whether the system granted the release; both callers ignore the
     * result.
     */
    private fun removeAudioFocus() =
        AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this )
    /**
     * Starts playback at the sp_first clip, then checks against sp_end right away, as well as
     * later in playNext.
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.setDuration(600)


        anim.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)
        // Spinner items are the strings "1" to "15", so this parse always yields 1..15 and, after
        // the two steps below, an index of 0..14.
        index=findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
        try {

            index = index!! - 2
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

            val afd = getResources().openRawResourceFd(clips[index!!])

            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
            // index is zero-based here while sp_end counts from 1, so this only matches when the
            // end is one below the first clip: first 4 and end 3 give index 3, and the clip is
            // stopped at once with replay shown.
            var s = index
            if (s== findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
            }


        } catch (e: Exception) {

            // A loading failure leaves the player stopped and only offers replay; the playing flag
            // and icon are left as they were set above.
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }
    }
    /**
     * Toggles pause and resume. The playing flag must mirror the player, which is why the methods
     * above set it together with the pplay icon whenever they start or stop.
     */
    fun play(view: View) {

        // Pause keeps the position, so the next call to start resumes mid-clip. After a stop,
        // start works only because the stopping paths call prepare first.
        if (playing) {
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }

        playing = !playing

    }

    /**
     * Switches repeat on and off. Both branches wiggle the looop icon, replace the completion
     * listener, show a toast and change the icon, and the flag flips at the end.
     */
    fun looop(view: View) {


        if (!looping) {
            // The rotation runs through 5, 5, 5, -5 and 0 degrees in 100 ms, and 10 repeats make
            // 11 runs in total, about 1.1 s.
            val objectAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop),
                "rotation",
                5f,
                5f,
                5f,
                -5f,
                0f
            )
            objectAnimator.repeatCount = 10
            objectAnimator.duration = 100

            objectAnimator.start()

            // Calling start on a MediaPlayer that has completed plays the same clip again from the
            // beginning, so the current verse repeats until repeat is switched off.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {


                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                    sound!!.start()

                }

            })
            Toast.makeText(
                this,
                "تكرار الاية باستمرار",
                Toast.LENGTH_SHORT
            ).show()

            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)


        } else {

            val objectAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop),
                "rotation",
                5f,
                5f,
                5f,
                -5f,
                0f
            )
            objectAnimator.repeatCount = 10
            objectAnimator.duration = 100

            objectAnimator.start()


            // Restores the auto-advance listener that onCreate set, so completion again leads to
            // the next clip or the range end.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    playNext()
                }
            })


            Toast.makeText(
                this,
                "ايقاف التكرار والتشغيل التلقائى",
                Toast.LENGTH_SHORT
            ).show()

            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)

        }

        looping = !looping


    }


    /**
     * Does not call super. It gives up audio focus, and only when a clip is still playing does it
     * stop it and show an ad if one has loaded. Both paths end with finish.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
            finish()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Focus is given up here as well as on back press, so leaving by any other route also
        // drops it before the player is released.
        removeAudioFocus()
        sound!!.release()
    }

    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()

        mInterstitialAd.loadAd(adRequest)
    }
}
