/*
 * Plays a numbered series of 42 raw audio tracks on one screen and shows the matching string from
 * R.array.s36 in tex_soar. onCreate builds the views, requests audio focus and starts track index
 * 0. A completion listener then chains each finished track to playNext(), the arrow buttons call
 * playNext() or playPrevious(), and the range panel (sp_first, sp_end) restarts from a chosen
 * start through playRange() or the replay button. Every path reuses the single MediaPlayer in
 * sound and moves the shared index, while playing mirrors the pause button and looping tracks
 * which completion listener is installed. Focus is dropped on back and destroy, and an
 * interstitial is reloaded after each close.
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

class S4  : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {

    /**
     * Loaded from R.anim.animaa_one in onCreate and attached to img_shose, so it is uninitialised
     * before onCreate runs.
     */
    internal lateinit var pulse: Animation
    /**
     * The one player reused for every track: the other methods call reset(), setDataSource(),
     * prepare() and start() on it rather than creating a new one. Every !! access assumes onCreate
     * has already assigned it.
     */
    var sound: MediaPlayer? = null
    /**
     * 0-based position into both clips and verses. It starts at 0 in onCreate and is moved by
     * playNext(), playPrevious(), playRange() and the replay button.
     */
    var index: Int? = null
    var verses: Array<String>? = null
    /**
     * Assigned only inside requestAudioFocus(), so removeAudioFocus() depends on that call having
     * happened first in onCreate.
     */
    lateinit var audioManager: AudioManager
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    var s: Int = 0
    /**
     * Built and first loaded in onCreate; onBackPressed shows it only if isLoaded reports true.
     */
    lateinit var mInterstitialAd: InterstitialAd

    /**
     * Raw tracks in play order, where position i is track number i+1, so valid indices are 0..41.
     * Both spinners list 1..42 to match, and verses is read with the same index, so the two
     * lists must stay in the same order.
     */
    var clips = arrayOf(
        R.raw.s361, R.raw.s362, R.raw.s363, R.raw.s364, R.raw.s365,
        R.raw.s366, R.raw.s367, R.raw.s368, R.raw.s369, R.raw.s3610,

        R.raw.s3611, R.raw.s3612, R.raw.s3613, R.raw.s3614, R.raw.s3615,
        R.raw.s3616, R.raw.s3617, R.raw.s3618, R.raw.s3619, R.raw.s3620,

        R.raw.s3621, R.raw.s3622, R.raw.s3623, R.raw.s3624, R.raw.s3625,
        R.raw.s3626, R.raw.s3627, R.raw.s3628, R.raw.s3629, R.raw.s3630,

        R.raw.s3631, R.raw.s3632, R.raw.s3633, R.raw.s3634, R.raw.s3635,
        R.raw.s3636, R.raw.s3637, R.raw.s3638, R.raw.s3639, R.raw.s3640, R.raw.s3641, R.raw.s3642)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Unspecified orientation lets the system pick, so the activity may be recreated on
        // rotation and run onCreate again.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // R.layout.s1 must contain every id looked up below, or findViewById returns null and the
        // non-null calls throw.
        setContentView(R.layout.s1)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdmobAds.loadNativeAds(this@S4, null)


        // Item strings are parsed back with toInt() in playRange() and the replay handler, so each
        // one must stay a plain number.
        val firstNumbers = arrayOf(
            "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "10",
            "11", "12", "13", "14", "15",
            "16", "17", "18", "19", "20",
            "21", "22", "23", "24", "25",
            "26", "27", "28", "29", "30",
            "31", "32", "33", "34", "35",
            "36", "37", "38", "39", "40", "41", "42")
        val sp_first = findViewById<Spinner>(R.id.sp_first)
        sp_first.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)
        // Listed in descending order so that the spinner's default first item is 42, making the
        // range run to the last track unless the user picks another end.
        val endNumbers = arrayOf(
            "42", "41", "40", "39", "38", "37", "36", "35", "34", "33", "32", "31", "30",
            "29", "28", "27", "26", "25", "24", "23", "22", "21", "20", "19", "18", "17",
            "16", "15", "14", "13", "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1")
        val sp_end = findViewById<Spinner>(R.id.sp_end)
        sp_end.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
        // The listener is empty, but registering it makes the panel clickable, so taps on the
        // panel are consumed and do not reach views behind it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {

        }
        // Opens the range panel; img_close_shose hides it again without changing playback.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener { findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE }

        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
        }
        // Starting a range stops the current track and hides both the panel and the replay button,
        // then playRange() reads sp_first.
        findViewById<ImageView>(R.id.img_shose).setOnClickListener {
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            playRange()
        }

        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).animation = pulse

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // Reloading on close keeps a fresh ad ready for the next back press.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()


        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface = nameFont
        findViewById<TextView>(R.id.s_name).text = "\u0639\u0628\u0633"
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface = textFont
        findViewById<TextView>(R.id.tex_listen).typeface = textFont
        findViewById<TextView>(R.id.tex_end).typeface = textFont
        findViewById<TextView>(R.id.tex_first).typeface = textFont
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // index and the first verse are set before the player exists, so text and audio start in
        // step at track 1.
        index = 0
        verses = resources.getStringArray(R.array.s36)
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

        // Playback starts at the first track as soon as the screen opens. When it finishes, the
        // listener below calls playNext(), which advances one track.
        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start() can follow at
        // once without prepare().
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()

        findViewById<ImageView>(R.id.pforward).setOnClickListener { playNext() }
        findViewById<ImageView>(R.id.ppack).setOnClickListener { playPrevious() }
        sound!!.setOnCompletionListener {
            playNext()
        }

        // Replays the range from the start spinner. For example, sp_first "5" gives 5 - 2 + 1 = 4,
        // so the handler shows verses[4] and plays clips[4].
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            // stop() then reset() moves the player back to idle, which is the only state in which
            // setDataSource() is accepted.
            sound!!.stop()
            // spinner values are 1-based, track indices are 0-based
            index = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt() - 2 + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

            val res = resources
            val soundFile = res.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                soundFile.fileDescriptor, soundFile.startOffset,
                soundFile.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            // The player has been prepared from the descriptor by this point, so the file handle
            // is closed once playback has begun.
            soundFile.close()
        }

    }

    /**
     * Moves to the next track unless the current one is the chosen end, in which case it leaves
     * the player stopped but prepared and shows replay. It is driven by the completion listener
     * and the forward button.
     */
    fun playNext() {


        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Scales the verse text from 0 to full size about its centre over 600 ms, and the
        // overshoot makes it pop slightly past full size before settling.
        val scaleAnimation = ScaleAnimation(
            0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            // index is 0-based while the end spinner holds a 1-based number. With end 5, index 4
            // (track 5) plays through, is prepared again for play(), and the replay button
            // appears.
            val s = (index!! + 1 == findViewById<Spinner>(R.id.sp_end).selectedItem.toString()
                    .toInt()) || (index!! + 1 == findViewById<Spinner>(
                R.id.sp_end
            ).selectedItem.toString().toInt())
            // prepare() after the stop() at the top of the method makes the stopped track playable
            // again, so a later tap on play() starts it from the beginning.
            if (s) {
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                return
            }
            // Advancing past index 41 makes the lookups below throw, and the catch shows the
            // replay button. index is left at 42, so playPrevious() steps back to the last track.
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]


            val res = resources
            // Same reset, setDataSource, prepare, start order as the replay handler. reset() is
            // needed because the player is in the stopped state here.
            val soundFile = res.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                soundFile.fileDescriptor, soundFile.startOffset,
                soundFile.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            soundFile.close()
        } catch (e: Exception) {
            // When index reaches 42, verses[42] throws before reset() runs, so the player still
            // holds the last track's source. prepare() makes that track playable again for play().
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }

    }

    /**
     * Starts playback at the track chosen in sp_first. After starting it, the method checks
     * whether that start already equals the end value and, if so, stops and shows replay.
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(
            0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)

        index = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
        try {
            // The net shift is -1, so spinner "1" becomes index 0 and "42" becomes 41.
            index = index!!.toInt() - 2 + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

            val res = resources
            val soundFile = res.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                soundFile.fileDescriptor, soundFile.startOffset,
                soundFile.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            soundFile.close()
            // This end check matches only when the start track lies one past the chosen end, e.g.
            // start 6 with end 5 gives index 5 and stops at once.
            val s = (index == findViewById<Spinner>(R.id.sp_end).selectedItem.toString()
                    .toInt()) || (index == findViewById<Spinner>(
                R.id.sp_end
            ).selectedItem.toString().toInt())
            // stop() followed by prepare() leaves the track ready to restart from its beginning
            // through play().
            if (s) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // Only the replay button is shown here, so the user can retry from the start spinner.
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }
    }

    /**
     * Steps back one track. If that lookup fails, for example at index 0, it restarts from the
     * first track instead.
     */
    fun playPrevious() {

        // A track is about to play, so the end-of-range replay button is hidden.
        findViewById<ImageView>(R.id.replayy).visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(
            0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            // From index 0 this gives -1, and verses[-1] throws before reset(), so the catch
            // branch below takes over.
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]


            val res = resources
            val soundFile = res.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                soundFile.fileDescriptor, soundFile.startOffset,
                soundFile.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            soundFile.close()

        } catch (e: Exception) {

            // stepping back before the first track restarts from the first one
            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val res = resources
            val soundFile = res.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                soundFile.fileDescriptor, soundFile.startOffset,
                soundFile.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            soundFile.close()
        }
    }

    /**
     * Receives focus changes for the registration made in requestAudioFocus().
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Permanent loss stops the track and releases the player's resources.
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) {
                    sound!!.stop()
                }
                sound!!.release()
                sound!!
            }
            // This branch sets the volume back to full (it is lowered to 0.1 in the duck branch)
            // and only does so when the player is not playing. It never calls start(), so a track
            // paused by a transient loss stays paused.
            AudioManager.AUDIOFOCUS_GAIN ->
                if (!sound!!.isPlaying) {
                    sound!!.setVolume(1.0f, 1.0f)
                }
            // playing is left true here, so the button still shows the pause image while the track
            // is paused.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                if (sound!!.isPlaying) sound!!.pause()
            // Ducking lowers both channels to 10% of full volume rather than pausing.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
        }
    }

    /**
     * Registers this activity for music-stream focus and reports whether the request was granted
     * immediately.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Drops the focus registration, which stops further onAudioFocusChange callbacks; both
     * onBackPressed and onDestroy call it.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)

    }

    var playing = true
    /**
     * false means the completion listener advances to the next track; true means it repeats the
     * current one.
     */
    var looping = false
    /**
     * playing is true while audio is playing. One tap pauses, the next resumes, and the button image
     * follows the state. looop() keeps its own flag, looping.
     */
    fun play(view: View) {
        if (playing) {
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

        } else {
            // Resumes from the paused position, or from the beginning after one of the
            // stop-then-prepare paths.
            sound!!.start()

            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)

        }

        playing = !playing

    }

    /**
     * Toggles repeat mode by swapping the completion listener. The listener is set on the shared
     * player, which every track change reuses through reset(), so the chosen mode stays in effect
     * across playNext() and playPrevious().
     */
    fun looop(view: View) {
        if (!looping) {
            val objectAnimator =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            // The rotation keyframes 5, 5, 5, -5 and 0 degrees run 11 times (1 run plus 10
            // repeats) at 100 ms each, which wiggles the button for about 1.1 s.
            objectAnimator.repeatCount = 10
            objectAnimator.duration = 100
            objectAnimator.start()
            // Looping replaces the completion listener, so the finished track restarts instead of
            // advancing. The else branch puts playNext() back.
            sound!!.setOnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                // start() on a completed player restarts the track from its beginning.
                sound!!.start()
            }
            Toast.makeText(this, "\u062a\u0643\u0631\u0627\u0631 \u0627\u0644\u0627\u064a\u0629 \u0628\u0627\u0633\u062a\u0645\u0631\u0627\u0631", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {

            val objectAnimator =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            objectAnimator.repeatCount = 10
            objectAnimator.duration = 100
            objectAnimator.start()
            sound!!.setOnCompletionListener { playNext() }
            Toast.makeText(this, "\u0627\u064a\u0642\u0627\u0641 \u0627\u0644\u062a\u0643\u0631\u0627\u0631 \u0648\u0627\u0644\u062a\u0634\u063a\u064a\u0644 \u0627\u0644\u062a\u0644\u0642\u0627\u0626\u0649", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }

        // The flag is flipped after the branch runs, so each tap alternates between the two
        // listeners.
        looping = !looping

    }

    /**
     * Drops focus before leaving. The stop and ad show happen only while a track is playing;
     * otherwise the activity just finishes.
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
     * Frees the player, and no code shown touches sound after this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    /**
     * Sends a plain request with no extra options. It is called once at startup and again from
     * onAdClosed.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()
            .build()
        mInterstitialAd.loadAd(adRequest)
    }
}
