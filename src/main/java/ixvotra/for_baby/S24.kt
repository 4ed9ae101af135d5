/*
 * Plays 11 audio clips in order while showing the matching verse text from a string array, within
 * a start and end picked in two spinners. One MediaPlayer in sound is reused for every clip: each
 * move stops or resets it, sets a raw resource as data source, prepares it and starts it. index is
 * the shared cursor into verses and clips. The completion listener drives automatic advance
 * through playNext, and looop swaps it for one that repeats the current clip. Audio focus is
 * requested in onCreate and given up on back or destroy, and an interstitial ad is kept loaded for
 * the back press.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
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

class S24 : AppCompatActivity(), OnAudioFocusChangeListener {
    /**
     * Loaded in onCreate and attached to img_shose; nothing else reads it.
     */
    internal lateinit var pulse: Animation

    /**
     * Set inside requestAudioFocus and read by removeAudioFocus, so focus must have been requested
     * in onCreate before back or destroy can abandon it.
     */
    lateinit var audioManager: AudioManager
    /**
     * A new ad is requested each time one closes, so one can be ready for the next back press.
     */
    lateinit var mInterstitialAd: InterstitialAd
    var s: Int = 0
    /**
     * Created and started in onCreate. Every other method dereferences it with !!, so they all
     * rely on onCreate having run.
     */
    var sound: MediaPlayer? = null
    /**
     * This 0-based cursor goes into verses and clips. Spinner labels are 1-based, so label n maps
     * to index n - 1.
     */
    var index: Int? = null
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    /**
     * Filled from R.array.s16 in onCreate and read with the same index as clips.
     */
    var verses: Array<String>? = null
    /**
     * Clips are looked up by the same index as verses and the spinner labels 1..11, so these 11
     * entries must stay in the same order and count.
     */
    var clips: Array<Int> = arrayOf<Int>(
        R.raw.s161,
        R.raw.s162,
        R.raw.s163,
        R.raw.s164,
        R.raw.s165,
        R.raw.s166,
        R.raw.s167,
        R.raw.s168,
        R.raw.s169, R.raw.s1610, R.raw.s1611
    )
    /**
     * True while playing, so the next play pauses. looop keeps its own flag, looping.
     */
    var playing: Boolean = true
    var looping = false




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        AdmobAds.loadNativeAds(this, null)
        // The labels rise, so the spinner's default first item, "1", makes the first clip the
        // start.
        var firstNumbers = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11")
        var firstSpinner = findViewById<Spinner>(R.id.sp_first)
        firstSpinner.adapter =
            ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, firstNumbers!!)

        // The labels fall, so the default first item is "11" and the default range covers every
        // clip.
        var endNumbers = arrayOf("11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1")
        var endSpinner = findViewById<Spinner>(R.id.sp_end)
        endSpinner.adapter =
            ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, endNumbers!!)

        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

            }
        })
        // This shows the panel holding both spinners. img_close_shose hides it again, and so does
        // starting a range.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE
            }
        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            }
        })

        // Starting a range hides the panel and any replay button before playRange resets the
        // cursor from sp_first.
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                sound!!.stop()
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
                findViewById<ImageView>(R.id.replayy).visibility = View.GONE
                playRange()
            }
        })

        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

        // Loading again on close keeps one ad ready after each showing.
        mInterstitialAd.adListener = object : AdListener() {

            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).setTypeface(nameFont)
        findViewById<TextView>(R.id.s_name).text = "العاديات"
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface(textFont)

        getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0
        verses = resources.getStringArray(R.array.s16)
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        // The grant result is not checked here; the first clip starts either way.
        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start follows directly.
        // The other methods use the reset, setDataSource and prepare path instead.
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()

        findViewById<ImageView>(R.id.pforward).setOnClickListener {
            playNext()
        }
        findViewById<ImageView>(R.id.ppack).setOnClickListener {
            playPrevious()
        }
        // Each natural end of a clip advances through playNext until the end check there halts it.
        // looop replaces this listener and can restore it.
        sound!!.setOnCompletionListener(OnCompletionListener {
            playNext()
        })

        // Replay restarts at the clip chosen in sp_first: label "3" gives index 2. Unlike
        // playRange, this handler does not compare the start with sp_end.
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            var spinner = findViewById<Spinner>(R.id.sp_first)
            index = (spinner.selectedItem.toString().toInt()-2)+1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            sound!!.prepare();
            sound!!.start();
            // The descriptor can be closed once setDataSource has returned, because the player
            // keeps its own reference to the data.
            afd.close()
        }


    }

    /**
     * Moves the cursor forward one clip and plays it, or halts at the end chosen in sp_end. The
     * verse text pops in with a 600 ms scale from zero to full size around its centre,
     * overshooting slightly before it settles.
     */
    fun playNext() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        var animation = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )

        animation.duration = 600
        animation.interpolator = OvershootInterpolator()

        findViewById<TextView>(R.id.tex_soar).startAnimation(animation)
        try {
            var spinner = findViewById<Spinner>(R.id.sp_end)
            var endValue = spinner.selectedItem.toString().toInt()
            // This compares the 0-based index plus one with a 1-based label. With end "5", the
            // clip at index 4 is prepared again for play once it ends, and replay appears.
            if (index!! + 1==endValue) {
                // A stopped MediaPlayer must be prepared before it can start again. This prepare
                // lets the play toggle resume the clip, and playing is set false so that the
                // toggle starts rather than pauses.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                return
            }
            // The cursor advances only after the end check. With end "11" it runs from 0 through
            // 10 and halts after the eleventh clip.
            index = index!!.plus(1)
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            sound!!.prepare();
            sound!!.start();
            afd.close()

        }catch (ex: java.lang.Exception) {
            // Any failure in the move, such as stepping past the last entry, is handled like
            // reaching the end: the stopped player is prepared and the replay button is shown.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }


    }

    /**
     * Steps the cursor back one clip and plays it. From the first clip the step gives -1, the
     * array read throws, and the catch restarts clip 0 instead.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        var animation = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation.duration = 600
        animation.interpolator = OvershootInterpolator()

        findViewById<TextView>(R.id.tex_soar).startAnimation(animation)
        try {
            index = index!!.minus(1)
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            sound!!.prepare();
            sound!!.start();
            afd.close()
        }catch (ex: Exception) {
            sound!!.stop()
            // Pins the cursor at the first clip so that repeated presses of previous keep
            // replaying it.
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips!![index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            sound!!.prepare();
            sound!!.start();
            afd.close()
        }



    }

    /**
     * The system calls this with focus changes after requestAudioFocus registered this activity as
     * the listener.
     */
    override fun onAudioFocusChange(i: Int) {
        when (i) {

            // Full volume undoes an earlier duck; this branch acts only when the player exists and
            // is not playing.
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (sound != null && !sound!!.isPlaying) sound!!.setVolume(
                    1.0f,
                    1.0f
                )
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()
            }

            // A transient loss pauses, so a later start resumes from the same position.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying) sound!!.pause()

            // Ducking lowers both channels to a tenth of full volume while the player is playing.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying) sound!!.setVolume(
                0.1f,
                0.1f
            )
        }
    }

    /**
     * Uses the stream-based request for STREAM_MUSIC with full gain and returns true only when the
     * request is granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result =
            audioManager!!.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Returns true when the system reports the focus as abandoned. Both onBackPressed and
     * onDestroy call it.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager!!.abandonAudioFocus(this)
    }

    /**
     * Restarts playback from the clip chosen in sp_first, and stops at once when that clip lies
     * one past the end chosen in sp_end.
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        var animation = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )

        animation.duration = 600
        animation.interpolator = OvershootInterpolator()

        findViewById<TextView>(R.id.tex_soar).startAnimation(animation)
        var firstSpinner = findViewById<Spinner>(R.id.sp_first)
        index = firstSpinner.selectedItem.toString().toInt()
        try {
            // (n - 2) + 1 equals n - 1, turning the 1-based label into the 0-based index. For
            // example, "6" gives 5, and with end "5" the check below then matches and playback
            // halts at once.
            index = (index!!-2)+1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            sound!!.prepare();
            sound!!.start();
            afd.close()

            var spinner = findViewById<Spinner>(R.id.sp_end)
            var endValue = spinner.selectedItem.toString().toInt()
            if (index==endValue) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }

        }catch (ex: Exception) {
            // A failure anywhere in the block only reveals the replay button; the cursor and
            // player are not restored.
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }

    }

    /**
     * Pauses when playing is true, resumes otherwise, then flips playing.
     */
    fun play(view: View) {
        // playing starts true because onCreate begins playing the first clip straight away.
        if (playing) {
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        }else {
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        playing = !playing
    }


    /**
     * Toggles between repeating the current clip without end and advancing automatically. Both
     * branches wiggle the button between 5 and -5 degrees, ending at 0. repeatCount 10 means 11
     * runs of 100 ms each, about 1.1 s in all.
     */
    fun looop(view: View) {
        if (!looping) {
            var animator: ObjectAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop), "rotation",
                5f, 5f , 5f , -5f ,0f
            )
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()

            // A player that has completed starts again from the beginning, so this replays the
            // same clip without preparing it again.
            sound!!.setOnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {
            var animator: ObjectAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop), "rotation",
                5f, 5f , 5f , -5f ,0f
            )
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()

            sound!!.setOnCompletionListener {
                // This restores the auto-advance behaviour that onCreate set up.
                playNext()
            }
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)

        }
        // Only looping flips here; playing is left as it was by both branches.
        looping = !looping
    }


    /**
     * The interstitial is shown only when audio was still playing at the back press. The activity
     * finishes in both cases.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
            finish()
        }else finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Focus is abandoned here too, because the activity can be destroyed without a back press.
        removeAudioFocus()
        sound!!.release()
    }


    /**
     * Builds a request with default settings and loads it into the same InterstitialAd, replacing
     * any ad that was shown.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()

            .build()
        mInterstitialAd!!.loadAd(adRequest)
    }


}
