/*
 * Plays a fixed series of raw audio clips while showing the matching text line, and lets the user
 * step forward and back, pause, repeat one clip, or play a range chosen with two spinners.
 * onCreate wires the views, requests audio focus and starts clip 0. Every later load reuses the
 * single MediaPlayer in sound through the same steps: reset, setDataSource from a raw resource
 * descriptor, prepare, then start. index (current clip and line), playing (which play/pause icon
 * shows) and looping (which completion listener is set) are shared by all handlers, and playNext
 * doubles as the completion handler, so auto-advance stops where the end spinner says. An
 * interstitial ad loads at start, reloads after each close, and is shown on back only while a clip
 * is playing.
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
 * Plays the four clips in clips one after another, with spinners choosing the first and last
 * clip. index is the 0-based position in both clips and verses, so those two arrays must stay
 * the same length and order.
 */
class S36 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    var verses: Array<String>? = null
    /**
     * Null until onCreate sets it to 0; every later index!! read depends on onCreate having run
     * first.
     */
    var index: Int? = null
    /**
     * One player for the whole activity: created in onCreate, reloaded in place by the play
     * methods, released in onDestroy or on a permanent focus loss.
     */
    var sound: MediaPlayer? = null
    lateinit var audioManager: AudioManager
    internal lateinit var pulse: Animation
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    /**
     * True while playing, so the next play() pauses; looop() keeps its own flag, looping. It
     * starts true because onCreate starts playback right away.
     */
    var playing = true
    var looping = false
    var clips = arrayOf(R.raw.s4_1, R.raw.s4_2, R.raw.s4_3, R.raw.s4_4)

    lateinit var mInterstitialAd: InterstitialAd
    var s: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdmobAds.loadNativeAds(this, null)
        // Ascending values, so this spinner's default first item is 1, the first clip.
        val firstNumbers = arrayOf("1", "2", "3", "4")
        val firstAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)
        val firstSpinner = findViewById<Spinner>(R.id.sp_first)
        firstSpinner.adapter = firstAdapter
        // Listed in descending order so the default first item is 4, the last clip, which playNext
        // treats as the point to stop.
        val endNumbers = arrayOf("4", "3", "2", "1")
        val endAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
        val endSpinner = findViewById<Spinner>(R.id.sp_end)
        endSpinner.adapter = endAdapter

        // Even an empty listener makes the panel clickable, so taps on it are consumed rather than
        // passed to views behind it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener { }
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener {


            override fun onClick(v: View) {

                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE


            }
        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE


            }
        })
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener {


            override fun onClick(v: View) {

                // The current clip stops and the range panel and replay button are hidden before
                // playRange loads the clip picked in the first spinner.
                sound!!.stop()
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
                findViewById<ImageView>(R.id.replayy).visibility = View.GONE
                playRange()
            }
        })
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)

        mInterstitialAd = InterstitialAd(this)

        // set the ad unit ID
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // After an ad is closed a new one is requested at once, so a later back press can find one
        // loaded.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()

            }
        }
        requestNewInterstitial()


        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface = nameFont
        findViewById<TextView>(R.id.s_name).text = "الاخلاص"
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface = textFont
        findViewById<TextView>(R.id.tex_listen).typeface = textFont
        findViewById<TextView>(R.id.tex_end).typeface = textFont
        findViewById<TextView>(R.id.tex_first).typeface = textFont
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0
        verses = resources.getStringArray(R.array.s4)
        // The first line is shown before its clip starts, keeping text and audio on the same
        // index.
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        // The returned grant result is not checked, so playback starts either way.
        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // directly; later loads reuse this instance instead of creating new ones.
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

        // Auto-advance: each clip that finishes starts the next through playNext(). looop() swaps
        // this listener.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {


            override fun onCompletion(mp: MediaPlayer) {

                playNext()
            }
        })
        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener {


            override fun onClick(v: View) {

                findViewById<ImageView>(R.id.replayy).visibility = View.GONE
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true
                sound!!.stop()
                // spinner values are 1-based, the arrays are 0-based
                index = (firstSpinner.selectedItem.toString().toInt() - 2) + 1
                findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
                val afd = resources.openRawResourceFd(clips[index!!])
                // After stop the player still holds its old source, and setDataSource is only
                // accepted after reset has returned it to the idle state.
                sound!!.reset()
                sound!!.setDataSource(
                    afd.fileDescriptor, afd.startOffset,
                    afd.declaredLength
                )
                sound!!.prepare()

                sound!!.start()
                afd.close()
            }
        })
    }

    /**
     * Called by the forward button and by the completion listener; it stops the clip, shows the
     * pause icon, animates the text, then either ends at the end spinner's clip or loads index +
     * 1.
     */
    fun playNext() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Grows the text from zero to full size around its centre; with the overshoot interpolator
        // and 600 ms it pops in slightly past full size.
        val anim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.duration = 600
        anim.interpolator = OvershootInterpolator()


        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)
        try {
            // end is the 1-based spinner value and index is 0-based. With end 2, playback ends
            // once index 1, clip 2, has played; that clip is prepared again for play(). With the
            // default end 4, this ends the surah after its last clip.
            val end = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()

            // The check runs before the increment. With end 4, index 3 gives 3 + 1 == 4, so the
            // last clip ends playback instead of advancing.
            if (index!! + 1 == end) {
                // A stopped player needs prepare before start works again, so this readies the
                // same clip for the play button.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                return
            }
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor, afd.startOffset,
                afd.declaredLength
            )
            sound!!.prepare()

            sound!!.start()
            afd.close()

        } catch (e: Exception) {
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }

    }


    /**
     * Steps back one clip. At index 0 the new index is -1, verses[-1] throws, and the catch branch
     * reloads and restarts clip 0 instead.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.duration = 600
        anim.interpolator = OvershootInterpolator()


        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)


        try {

            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor, afd.startOffset,
                afd.declaredLength
            )
            sound!!.prepare()

            sound!!.start()
            afd.close()
        } catch (e: Exception) {

            sound!!.stop()
            // Falls back to the first clip whatever failed above, so stepping back from the start
            // replays clip 0.
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor, afd.startOffset,
                afd.declaredLength
            )
            sound!!.prepare()

            sound!!.start()
            afd.close()

        }

    }


    /**
     * On gain the volume is set back to full only when the player is not playing at that moment. A
     * permanent loss stops and releases the player without recreating it. A transient loss pauses,
     * and nothing here resumes it. Ducking lowers both channels to 0.1 of full volume.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (!sound!!.isPlaying)
                    sound!!.setVolume(1.0f, 1.0f)
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying) sound!!.pause()

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying) sound!!.setVolume(
                0.1f,
                0.1f
            )
        }

    }

    /**
     * Also stores audioManager, which removeAudioFocus reads through a lateinit field, so this
     * must run before any removeAudioFocus call.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(
            this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )

        return if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            true
        } else false
    }

    /**
     * Called from onBackPressed and again from onDestroy; the result is returned but no caller
     * uses it.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(
            this
        )
    }

    /**
     * Starts playback at the first spinner's clip, whose value n maps to index (n - 2) + 1 = n -
     * 1; later clips follow through the completion listener and playNext.
     */
    fun playRange() {

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.duration = 600
        anim.interpolator = OvershootInterpolator()


        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)
        index = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
        try {
            index = (index!! - 2) + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor, afd.startOffset,
                afd.declaredLength
            )
            sound!!.prepare()

            sound!!.start()
            afd.close()
            val end = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()

            // index is 0-based and end is the raw spinner value. With first 3 and end 2, index 2
            // equals 2, so the clip just started is stopped and prepared again, and the replay
            // button waits for play.
            if (index == end) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }

        } catch (e: Exception) {
            // On failure only the replay button is shown; playing and the pause icon stay as set
            // above.
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }

    }


    /**
     * playing true means a clip plays, so the click pauses. playing false resumes. looop() keeps its own flag,
     * looping.
     */
    fun play(view: View) {
        if (playing) {


            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

        } else {
            sound!!.start()

            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        // The flag flips after the action, so each click undoes the previous one.
        playing = !playing

    }

    /**
     * When looping is off the current clip now repeats forever. When it is on, finishing a clip
     * advances to the next one again.
     */
    fun looop(view: View) {
        if (!looping) {

            // Wobbles the loop button through rotations of 5, 5, 5, -5 and 0 degrees; repeatCount
            // 10 gives 11 runs of 100 ms, about 1.1 seconds.
            val animation = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop), "rotation",
                5f, 5f, 5f, -5f, 0f
            )
            animation.repeatCount = 10
            animation.duration = 100
            animation.start()
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {


                override fun onCompletion(mp: MediaPlayer) {

                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)


                    // A player in the completed state restarts from the beginning on start, so the
                    // same clip repeats without reloading and index stays unchanged.
                    sound!!.start()

                }
            })
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)

        } else {



            val animation = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop), "rotation",
                5f, 5f, 5f, -5f, 0f
            )
            animation.repeatCount = 10
            animation.duration = 100
            animation.start()
            // Puts back the auto-advance behaviour, so completion again goes through playNext and
            // its end-spinner check.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {


                override fun onCompletion(mp: MediaPlayer) {


                    playNext()

                }
            })
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)

        }
        looping = !looping
    }

    /**
     * Focus is abandoned first. The ad is shown only if a clip was still playing and an ad has
     * loaded, and finish is called in every branch, right after show when an ad appears.
     */
    override fun onBackPressed() {
        removeAudioFocus()

        if (sound!!.isPlaying) {
            sound!!.stop()

            if(mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
                finish()
            }else {
                finish()
            }
        } else {
            finish()


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        // The player is released here. If a permanent focus loss has already released it, this
        // call reaches a player that was released earlier.
        sound!!.release()
    }

    /**
     * Builds a default request; called once from onCreate and again each time an ad is closed.
     */
    private fun requestNewInterstitial() {
        val adRequest: AdRequest = AdRequest.Builder()
            .build()
        mInterstitialAd.loadAd(adRequest)
    }
}
