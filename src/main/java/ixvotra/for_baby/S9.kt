/*
 * Plays a list of 22 raw audio clips in order and shows the matching verse string from R.array.s31
 * in tex_soar while each clip plays. The shared `index` is the position in both `clips` and
 * `verses`. playNext, playPrevious, playRange and the replay handler each move `index`, then reset
 * the single MediaPlayer, load clips[index] from a raw file descriptor, prepare it and start it.
 * The completion listener normally chains clips through playNext until the clip chosen in sp_end
 * has finished, and looop swaps that listener for one that restarts the same clip. Audio focus is
 * requested before the first clip and abandoned on back press and in onDestroy; an interstitial ad
 * is reloaded after each close and shown on back press only while a clip is playing.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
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
import android.graphics.Typeface

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class S9 : AppCompatActivity(), android.media.AudioManager.OnAudioFocusChangeListener {

    /**
     * Position i holds the clip for verse number i + 1. The same index reads both this array and
     * `verses`, so the two must keep the same order and length.
     */
    var clips: Array<Int> = arrayOf(
        R.raw.s311,
        R.raw.s312,
        R.raw.s313,
        R.raw.s314,
        R.raw.s315,
        R.raw.s316,
        R.raw.s317,
        R.raw.s318,
        R.raw.s319,
        R.raw.s3110,
        R.raw.s3111,
        R.raw.s3112,
        R.raw.s3113,
        R.raw.s3114,
        R.raw.s3115,
        R.raw.s3116,
        R.raw.s3117,
        R.raw.s3118,
        R.raw.s3119,
        R.raw.s3120,
        R.raw.s3121,
        R.raw.s3122
    )

    /**
     * onCreate creates one player and reuses it for every clip through reset, setDataSource and
     * prepare. Every method dereferences it with !!, so it must be set before any button or
     * listener can run.
     */
    var sound: MediaPlayer? = null
    /**
     * This is the 0-based position of the loaded clip. onCreate sets it to 0, and the navigation
     * methods move it.
     */
    var index: Int? = null
    lateinit var audioManager: android.media.AudioManager
    lateinit var mInterstitialAd: InterstitialAd
    var s: Int = 0
    var verses: Array<String>? = null
    lateinit var textFont: Typeface
    lateinit var nameFont: Typeface
    internal lateinit var pulse: Animation
    /**
     * Mirrors the pplay button: true while it shows the pause image. play flips it, the navigation
     * methods set it to true when they start a clip, and it becomes false when a range stops.
     */
    var playing = true
    /**
     * True while the completion listener restarts the current clip instead of calling playNext.
     */
    var looping = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdmobAds.loadNativeAds(this,null)

        // Start choices 1 to 22 become clip positions 0 to 21 through the "- 2 + 1" step in
        // playRange and the replay handler.
        val firstNumbers = arrayOf(
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22"
        )
        val spinner = findViewById<Spinner>(R.id.sp_first)
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1, firstNumbers
        )
        spinner.adapter = adapter
        // Spinner Drop down elements
        val endNumbers =
            arrayOf(
                "22",
                "21",
                "20",
                "19",
                "18",
                "17",
                "16",
                "15",
                "14",
                "13",
                "12",
                "11",
                "10",
                "9",
                "8",
                "7",
                "6",
                "5",
                "4",
                "3",
                "2",
                "1"
            )
        // End choices are listed from 22 down to 1, and a Spinner selects its first entry by
        // default. So a range runs to the last clip unless the user picks a lower number.
        val end = findViewById<Spinner>(R.id.sp_end)
        val endAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1, endNumbers
        )
        end.adapter = endAdapter
        // The empty listener makes the panel clickable, so taps on it are consumed by the panel
        // itself.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {}
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility =
                View.VISIBLE
        }
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility =
                View.GONE
        }
        findViewById<ImageView>(R.id.img_shose).setOnClickListener {
            // The current clip stops before playRange restarts from the number chosen in sp_first.
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).visibility =
                View.GONE
            findViewById<ImageView>(R.id.replayy).visibility =
                View.GONE
            playRange()
        }

        // The pulse animation is attached only to img_shose, the button that starts a range.
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)

        // The listener loads a new ad each time one is closed. Together with the first request
        // below, this keeps an ad loading or ready whenever onBackPressed checks isLoaded.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
        mInterstitialAd.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        })


        requestNewInterstitial()
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).setTypeface(nameFont)
        findViewById<TextView>(R.id.s_name).setText("البروج")
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface(textFont)
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0
        verses = this.resources.getStringArray(R.array.s31)
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]


        // Focus is requested just before the first clip starts. From then on, focus changes arrive
        // in onAudioFocusChange.
        requestAudioFocus()
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()

        findViewById<ImageView>(R.id.pforward).setOnClickListener {
            playNext()

        }
        findViewById<ImageView>(R.id.ppack).setOnClickListener {
            playPrevious()

        }
        // This first listener chains the clips: each finished clip calls playNext, which loads the
        // next one, until the sp_end stop point. looop later replaces this listener.
        sound!!.setOnCompletionListener {
            playNext()
        }


        // Restarts the range from sp_first after a range stop has shown replayy. It works like
        // playRange but does not check sp_end right away.
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).visibility =
                View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            val first = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
            // Spinner entries are 1-based, so "first - 2 + 1" turns the chosen number into a 0-based
            // index; choosing "5" plays clips[4].
            index = first - 2 + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            // openRawResourceFd gives the clip inside the package as a descriptor plus offset and
            // length. After reset, the player needs a new data source and prepare before start.
            // The descriptor is closed only after the player has started.
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor,
                afd.startOffset, afd.declaredLength
            )

            sound!!.prepare()
            sound!!.start()
            afd.close()
        }

    }

    /**
     * Advances to the next clip unless the current one is the clip numbered in sp_end. It first
     * stops playback, switches the button to pause and animates the verse text.
     */
    fun playNext() {

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // The verse text grows from zero size about its centre over 600 ms and overshoots slightly
        // before settling. playPrevious and playRange build the same animation.
        val mAnim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        mAnim.duration = 600

        mAnim.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(mAnim)
        try {
            val current = index
            val end = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()

            // Playback stops once the clip at the 0-based index, numbered current + 1, is the one picked
            // in sp_end; with "5" picked, it halts after index 4 and prepares it again for play.
            if (current != null && current + 1 == end) {
                sound!!.prepare()
                // With playing false, the next play tap calls start on the prepared clip instead
                // of pause.
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility =
                    View.VISIBLE
                return
            }

            // From index 10 with sp_end at "5", 11 never equals 5, so index keeps rising. At 21 it
            // becomes 22, verses[22] throws, and the catch below takes over.
            index = index!! + 1

            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor,
                afd.startOffset, afd.declaredLength
            )

            sound!!.prepare()
            sound!!.start()
            afd.close()

        } catch (e: Exception) {
            // The player was stopped but not reset before any such failure, so prepare readies the
            // same clip again. The UI then shows the paused state and the replay button.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility =
                View.VISIBLE
        }
    }

    /**
     * Steps back one clip and hides replayy. From index 0 the step gives -1, verses[-1] throws,
     * and the catch reloads and plays clip 0. So the first clip restarts instead of moving below
     * the list.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).visibility =
            View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val mAnim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        mAnim.duration = 600

        mAnim.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(mAnim)
        try {

            index = index!! - 1

            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor,
                afd.startOffset, afd.declaredLength
            )

            sound!!.prepare()
            sound!!.start()
            afd.close()

        } catch (e: Exception) {
            sound!!.stop()
            // Setting index to 0 returns it to a valid position after the failed step back.
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor,
                afd.startOffset, afd.declaredLength
            )

            sound!!.prepare()
            sound!!.start()
            afd.close()
        }

    }

    /**
     * Reacts to focus changes from the system. A permanent loss stops and releases the player. A
     * transient loss pauses it. A duckable loss drops the volume to 0.1. A gain sets full volume
     * only when the player is not playing, and it does not resume a paused clip.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (sound!! != null && !sound!!.isPlaying) {
                    sound!!.setVolume(1.0f, 1.0f)
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) {
                    sound!!.stop()
                }
                sound!!.release()
                sound ?: throw NullPointerException()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (sound!!.isPlaying) sound!!.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying) sound!!.setVolume(
                0.1f,
                0.1f
            )
        }

    }

    /**
     * Stores the AudioManager in audioManager, which removeAudioFocus also uses, so this must run
     * first; onCreate calls it once. It returns true only when focus was granted for music
     * playback.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager =
            getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val result = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
        )
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Returns true only when the system reports the abandon request as granted.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }

    /**
     * Starts a range from sp_first: choosing "5" gives index 5 - 2 + 1 = 4 and plays clips[4].
     * Next it compares the 0-based index with the sp_end number. For example, sp_first "6" and
     * sp_end "5" give 5 == 5, so the clip is stopped and prepared again, waiting with replay
     * shown. Otherwise the completion listener and playNext carry on the range.
     */
    fun playRange() {

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val mAnim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        mAnim.duration = 600

        mAnim.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(mAnim)
        index = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
        try {

            index = index!! - 2 + 1

            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor,
                afd.startOffset, afd.declaredLength
            )

            sound!!.prepare()
            sound!!.start()
            afd.close()
            val current = index
            val end = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()

            if (current != null && current == end) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility =
                    View.VISIBLE
            }

        } catch (e: Exception) {
            findViewById<ImageView>(R.id.replayy).visibility =
                View.VISIBLE
        }
    }

    /**
     * Pauses or resumes the current clip. This only works while `playing` matches the player's
     * real state, which the navigation methods keep up to date.
     */
    fun play(view: View) {
        if (playing) {
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)

        }
        // looop keeps its own flag, looping.
        playing = !playing
    }

    /**
     * Toggles loop mode by replacing the completion listener, then shows a short fixed toast for
     * the new mode. The button wiggles through rotation values between 5 and -5 degrees; a
     * repeatCount of 10 means 11 runs of 100 ms, about 1.1 s. The mode stays in force across clip
     * changes, because the navigation methods never touch the listener.
     */
    fun looop(view: View) {
        if (!looping) {
            val objectAnimator =
                ObjectAnimator.ofFloat(
                    findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f,
                    0f
                )
            objectAnimator.repeatCount = 10
            objectAnimator.duration = 100
            objectAnimator.start()
            // Calling start on a completed player replays the clip from its beginning. index does
            // not change, so the same verse text stays on screen.
            sound!!.setOnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()

            }
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()

            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)

        } else {
            val objectAnimator =
                ObjectAnimator.ofFloat(
                    findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f,
                    0f
                )
            objectAnimator.repeatCount = 10
            objectAnimator.duration = 100
            objectAnimator.start()
            // Turning the loop off puts back the chaining listener that onCreate installed.
            sound!!.setOnCompletionListener {
                playNext()
            }
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()

            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)

        }
        looping = !looping

    }


    /**
     * Gives up focus first. The interstitial shows only if a clip was still playing and an ad has
     * finished loading; in both branches the activity then finishes.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
            }
            finish()
        } else {
            finish()
        }
    }

    /**
     * Releases the player after abandoning focus. No method may use `sound` after this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    /**
     * Builds a default request and starts loading. It runs once in onCreate and again after each
     * ad closes, so a fresh ad can be ready for the next back press.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()

        mInterstitialAd.loadAd(adRequest)

    }
}
