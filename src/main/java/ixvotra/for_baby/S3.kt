/*
 * Shows one entry at a time from a string-array resource and plays the raw audio clip at the same
 * index, using one MediaPlayer that is reused for every entry. onCreate sets up the range
 * spinners, ad, fonts and audio focus, then starts the first entry. After that the player's
 * completion listener drives playNext(), which advances until the chosen end is reached.
 * playNext(), playPrevious(), playRange() and the replay button all share index, playing and
 * sound, and each reloads the player in the same order: stop, reset, setDataSource, prepare,
 * start. play() and looop() toggle pause and single-entry repeat, and audio focus is given up on
 * back press and on destroy.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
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

/**
 * Plays the entries of R.array.s37 one at a time, each with its clip from clips at the same
 * index, and moves to the next entry when a clip completes.
 */
class S3 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * The single player for the screen: created in onCreate with the first clip, then reloaded in
     * place for each later entry, so a listener set on this object serves every later clip.
     */
    var sound: MediaPlayer? = null
    /**
     * Zero-based position that selects both the text in verses and the audio in clips. It is set
     * to 0 in onCreate before any handler can read it.
     */
    var index: Int? = null
    /**
     * True while playing, so the next play() pauses. looop() keeps its own flag, looping.
     */
    var playing = true
    /**
     * True while looop() has the completion listener replaying the current clip instead of
     * advancing.
     */
    var looping = false
    var s = 0
    /**
     * Loaded from R.array.s37 in onCreate; the same index is used here and in clips, so entry i is
     * shown while clips[i] plays.
     */
    var verses: Array<String>? = null
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    lateinit var mInterstitialAd: InterstitialAd
    internal lateinit var pulse: Animation
    /**
     * Assigned only inside requestAudioFocus(). removeAudioFocus() depends on that call having run
     * first, and onCreate makes it.
     */
    lateinit var audioManager: AudioManager

    // audio resource for each entry of verses
    var clips = arrayOf(
            R.raw.s371, R.raw.s372, R.raw.s373, R.raw.s374, R.raw.s375,
            R.raw.s376, R.raw.s377, R.raw.s378, R.raw.s379, R.raw.s3710,
            R.raw.s3711, R.raw.s3712, R.raw.s3713, R.raw.s3714, R.raw.s3715,
            R.raw.s3716, R.raw.s3717, R.raw.s3718, R.raw.s3719, R.raw.s3720,
            R.raw.s3721, R.raw.s3722, R.raw.s3723, R.raw.s3724, R.raw.s3725,
            R.raw.s3726, R.raw.s3727, R.raw.s3728, R.raw.s3729, R.raw.s3730,
            R.raw.s3731, R.raw.s3732, R.raw.s3733, R.raw.s3734, R.raw.s3735,
            R.raw.s3736, R.raw.s3737, R.raw.s3738, R.raw.s3739, R.raw.s3740,
            R.raw.s3741, R.raw.s3742, R.raw.s3743, R.raw.s3744, R.raw.s3745,
            R.raw.s3746)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AdmobAds.loadNativeAds(this, null)
        // Start choices 1 to 46, one for each clip. The chosen number n becomes index n - 1 in
        // playRange() and in the replay handler.
        val firstNumbers = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12", "13", "14", "15", "16", "17", "18",
                "19", "20", "21", "22", "23", "24", "25", "26", "27",
                "28", "29", "30", "31", "32", "33", "34", "35", "36",
                "37", "38", "39", "40", "41", "42", "43", "44", "45", "46")
        val spin_first = findViewById<Spinner>(R.id.sp_first)
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)
        spin_first.adapter = adapter
        // End choices run from 46 down, so the spinner's initial selection, its first item, is 46
        // and a range the user never changes runs to the last entry.
        val endNumbers = arrayOf("46", "45", "44", "43", "42", "41", "40", "39", "38",
                "37", "36", "35", "34", "33", "32", "31", "30", "29", "28", "27", "26", "25", "24", "23", "22", "21", "20",
                "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9", "8",
                "7", "6", "5", "4", "3", "2", "1")
        val sp_end = findViewById<Spinner>(R.id.sp_end)
        val adapter1 = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
        sp_end.adapter = adapter1
        // An empty listener makes the panel clickable, so taps inside it are consumed instead of
        // reaching the views behind it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener { }
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.img_shose).setOnClickListener {
            // Stops the current clip before playRange() resets the player and reloads it from the
            // chosen start.
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            playRange()
        }
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)
        // The interstitial is created here and its first load is requested below; onBackPressed()
        // shows it only once it has loaded.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // Requests a new ad whenever one is closed, so a later back press can find one ready.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface = nameFont
        findViewById<TextView>(R.id.s_name).text = "النازعات"
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface = textFont
        findViewById<TextView>(R.id.tex_listen).typeface = textFont
        findViewById<TextView>(R.id.tex_end).typeface = textFont
        findViewById<TextView>(R.id.tex_first).typeface = textFont
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Index 0 is the first entry; its text is shown before its clip starts.
        index = 0
        verses = resources.getStringArray(R.array.s37)
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        // Besides asking for focus, this call assigns audioManager, which removeAudioFocus() needs
        // later.
        requestAudioFocus()
        // MediaPlayer.create returns an already prepared player, so start() can follow without
        // calling prepare().
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        findViewById<ImageView>(R.id.pforward).setOnClickListener { playNext() }
        findViewById<ImageView>(R.id.ppack).setOnClickListener { playPrevious() }
        // Auto-advance: each finished clip moves to the next entry. looop() replaces this listener
        // and later puts it back.
        sound!!.setOnCompletionListener { playNext() }
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            // Uses the same start mapping as playRange(): chosen number n gives n - 2 + 1 = n - 1,
            // so "5" plays the entry at index 4.
            index = Integer.parseInt(this@S3.findViewById<Spinner>(R.id.sp_first).selectedItem.toString()) - 2
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            // Reload order matters: reset() returns the player to idle so setDataSource() is
            // accepted, prepare() must precede start(), and the descriptor is closed only after
            // the player has taken the source.
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }
    }

    /**
     * Called by the forward button and by the completion listener. It either ends the range or
     * loads and starts the next entry.
     */
    fun playNext() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Scales the text view from 0 to full size around its center over 600 ms, overshooting
        // briefly at the end.
        val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            // index is zero-based while sp_end holds 1-based numbers: with end "10" playback stops
            // once the entry at index 9, the tenth, is done. It is prepared again for play().
            val first = index
            val last = Integer.parseInt(findViewById<Spinner>(R.id.sp_end).selectedItem.toString())
            if (first != null) {
                if (first + 1 == last) {
                    sound!!.prepare()
                    playing = false
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                    findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                    return
                }
            }
            // From index 45 this gives 46, which is past the 46 clips, so an exception reaches the
            // catch below and playback ends the same way it does at the range end.
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()

        } catch (e: Exception) {
            // Any failure in the step leaves playback stopped, with the play icon and the replay
            // button shown.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }

    }

    /**
     * Steps back one entry and plays it. The replay button is hidden because playback resumes.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            // From index 0 this gives -1, and verses[-1] throws, which sends control to the catch.
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            // stepping back before the first entry restarts from the first one
            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }

    }

    /**
     * Acts on the shared player when focus changes. It leaves playing and the button icons as they
     * are.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> // restore the volume
                if (!sound!!.isPlaying) sound!!.setVolume(1.0f, 1.0f)
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Lost focus for a short time: pause playback without releasing the media player
                if (sound!!.isPlaying) sound!!.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> // Lost focus for a short time, keep playing
            // at an attenuated level
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
        }
    }

    /**
     * Asks for lasting focus on the music stream with this activity as the listener, and returns
     * true only when focus is granted at once.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Gives focus back for this listener. Both onBackPressed() and onDestroy() call it, so a back
     * press reaches it twice.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }

    /**
     * Starts playback from the entry chosen in sp_first. Later steps through playNext() stop at
     * the sp_end number.
     */
    fun playRange() {
        sound!!.stop()

        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        // The spinner holds 1-based numbers: with "7" selected, index ends as 7 - 2 + 1 = 6, the
        // seventh entry.
        index = Integer.parseInt(findViewById<Spinner>(R.id.sp_first).selectedItem.toString())
        try {
            index = index!! - 2
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
            // A start one past the end value stops at once with the replay button shown; a range
            // whose start equals the end value plays once and stops in playNext().
            val first = index
            val last = Integer.parseInt(findViewById<Spinner>(R.id.sp_end).selectedItem.toString())
            if (first != null) {
                if (first == last) {
                    sound!!.stop()
                    sound!!.prepare()
                    playing = false
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                    findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            // A failure while loading, such as an index outside the arrays, only shows the replay
            // button; the player stays as the try left it.
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE

        }

    }

    /**
     * Toggles between pausing and resuming the current clip. The view argument is not read.
     */
    fun play(view: View) {
        if (playing) {
            // playing true means the clip is playing, so this tap pauses it and shows the play icon.
            sound!!.pause()


            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

        } else {
            // Resumes from the paused state, or from the stopped-and-prepared state left by
            // playNext() and playRange().
            sound!!.start()

            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        playing = !playing
    }

    /**
     * Toggles repeat of the current entry by swapping the player's completion listener, and plays
     * a short wobble animation as feedback.
     */
    fun looop(view: View) {
        if (!looping) {
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation",
                    5f, 5f, 5f, -5f, 0f)

            // A repeatCount of 10 means 11 runs of 100 ms each, about 1.1 s of wobble through the
            // rotation values 5, 5, 5, -5 and 0 degrees.
            animator.repeatCount = 10
            animator.duration = 100

            animator.start()
            // While looping, each completion restarts the same clip without advancing, so index
            // stays the same.
            sound!!.setOnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this@S3, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation",
                    5f, 5f, 5f, -5f, 0f)

            animator.repeatCount = 10
            animator.duration = 100

            animator.start()
            // Turning looping off puts back the auto-advance listener set in onCreate.
            sound!!.setOnCompletionListener { playNext() }
            Toast.makeText(this@S3, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()

            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }


    /**
     * Leaves the screen after giving up focus. The interstitial is shown only when a clip was
     * still playing and an ad has loaded.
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

    /**
     * release() is the last use of the player. Focus is abandoned here as well, which covers exits
     * that do not go through onBackPressed().
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    /**
     * Called once from onCreate and again after each ad is closed.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }
}
