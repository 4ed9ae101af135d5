/*
 * Plays a fixed list of three raw audio clips in order, showing the matching string from
 * R.array.s6 in tex_soar, and reuses one MediaPlayer for every clip after onCreate creates it.
 * index picks both the clip and the text: playNext, playPrevious, playRange and the replay button
 * each stop the player, and to switch clips they reset it, load a raw resource descriptor, prepare
 * and start. Two spinners choose a 1-based start and end entry, used by playRange, the replay
 * button and playNext's end check. The completion listener drives auto-advance, and looop swaps it
 * for one that restarts the same clip. Audio focus is requested before the first clip and
 * abandoned on back and on destroy, while an interstitial ad is kept loading and shown on back if
 * a clip is playing.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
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

class S34 : AppCompatActivity(), OnAudioFocusChangeListener {
    /**
     * Created once in onCreate; every later clip change reuses this instance through reset and
     * setDataSource.
     */
    var sound: MediaPlayer? = null
    lateinit var mInterstitialAd: InterstitialAd
    /**
     * Parallel to verses: the clip at a position plays while the verses entry at the same position
     * is shown.
     */
    var clips = arrayOf(
        R.raw.s6_1,
        R.raw.s6_2,
        R.raw.s6_3
    )
    /**
     * 0-based position into clips and verses; null until onCreate sets it to 0.
     */
    var index: Int? = null
    /**
     * Tracks whether pplay shows the pause icon; play() flips it, and the navigation methods set
     * it true whenever they start a clip.
     */
    var playing = true
    /**
     * Flipped by looop() after each toggle; false means the completion listener auto-advances.
     */
    var looping = false
    var s = 0
    /**
     * Loaded from R.anim.animaa_one in onCreate and attached to img_shose.
     */
    internal lateinit var pulse: Animation
    lateinit var audioManager: AudioManager
    /**
     * Filled from R.array.s6 in onCreate before the first text is shown.
     */
    var verses: Array<String>? = null
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        val window = this.window
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        //دالة الاعلان
        AdmobAds.loadNativeAds(this, null)
        // Start choices run 1 to 3 and end choices run 3 to 1, so each spinner's default first
        // item gives the widest range: start 1, end 3.
        var firstNumbers = arrayOf("1", "2", "3")
        var sp = findViewById<Spinner>(R.id.sp_first)
        sp.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)
        var endNumbers = arrayOf("3", "2", "1")
        var sp1 = findViewById<Spinner>(R.id.sp_end)
        sp1.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
        // Giving the panel a click listener makes it clickable, so taps on it are consumed by the
        // panel itself.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {     }
        // shose_a opens the range panel, and img_close_shose hides it without playing anything.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.img_shose).setOnClickListener {
            // Stops the current clip before playRange() reloads from the chosen start entry.
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            playRange()
        }
        // The pulse animation is set on img_shose, the button that starts the chosen range.
        pulse = AnimationUtils.loadAnimation(
            this@S34,
            R.anim.animaa_one
        )
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)
        //دالة الاعلان
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial()
            }
        }
        // The first load starts here, and onAdClosed starts the next one, so an ad may be ready
        // when back is pressed.
        requestNewInterstitial()
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface = nameFont
        findViewById<TextView>(R.id.s_name).text = "النصر"

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface = textFont
        findViewById<TextView>(R.id.tex_listen).typeface = textFont
        findViewById<TextView>(R.id.tex_end).typeface = textFont
        findViewById<TextView>(R.id.tex_first).typeface = textFont
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        index = 0
        verses = resources.getStringArray(R.array.s6)

        // index is 0 here, so the first verse is shown with the first clip.
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        // Focus is requested before the first clip starts and registers this activity to receive
        // focus changes.
        requestAudioFocus()
        // MediaPlayer.create returns a prepared player, so start() can follow at once without
        // prepare().
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        findViewById<ImageView>(R.id.pforward).setOnClickListener {
            playNext()
        }
        findViewById<ImageView>(R.id.ppack).setOnClickListener {
            playPrevious()
        }
        // Auto-advance: each finished clip starts the next one through playNext().
        sound!!.setOnCompletionListener {
            playNext()
        }
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            // Converts the 1-based start choice to an index: (n-2)+1 equals n-1, so start choice 2
            // gives index 1.
            index = (findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()-2)+1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val descriptor = this@S34.resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                descriptor.fileDescriptor,
                descriptor.startOffset,
                descriptor.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            descriptor.close()
        }
    }

    /**
     * Advances one entry; clips and verses are indexed together, so R.array.s6 needs at least
     * as many entries as clips.
     */
    fun playNext() {

        // Stopping first lets the end check below prepare the stopped player, or lets reset switch
        // to the next clip.
        sound!!.stop()

        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Grows the verse text from zero to full size around its centre over 600 ms, with an
        // overshoot at the end.
        val scale =
            ScaleAnimation(0F, 1f, 0F, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        scale.duration = 600
        scale.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scale)

        try {
            // The end spinner is 1-based: once the entry it names has played, that entry is
            // prepared again for play() and the replay button appears.
            if(index!! + 1 == findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()){
                // For example, with end choice 2, a call at index 1 matches 1 + 1 == 2 and halts
                // here instead of moving to index 2.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                return
            }
            // index is increased before the array reads, so a read past the last entry throws into
            // the catch below.
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text =  verses!![index!!]
            val descriptor = this@S34.resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                descriptor.fileDescriptor,
                descriptor.startOffset,
                descriptor.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            descriptor.close()
        } catch (ex: Exception) {
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }
    }
    //previous
    fun playPrevious() {
        // Hidden because a clip is about to play, which ends the stopped state.
        findViewById<ImageView>(R.id.replayy).visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scale =
            ScaleAnimation(0F, 1f, 0F, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        scale.duration = 600
        scale.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scale)
        try {
            // At index 0 this gives -1, the array read throws, and the catch restarts entry 0
            // instead.
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).text =  verses!![index!!]
            val descriptor = this@S34.resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                descriptor.fileDescriptor,
                descriptor.startOffset,
                descriptor.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            descriptor.close()
        } catch (ex: Exception) {
            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).text =  verses!![index!!]
            val descriptor = this@S34.resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(
                descriptor.fileDescriptor,
                descriptor.startOffset,
                descriptor.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            descriptor.close()
        }
    }

    /**
     * Each case acts only on the shared player; a volume lowered on ducking is set back to full on
     * gain, but only when the player is not playing.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (sound!!.isPlaying) {
                    sound!!.stop()
                }
                sound!!.release()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                // Lost focus for a short time; lower the volume while playing
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->                 // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (sound!!.isPlaying) sound!!.pause()
            AudioManager.AUDIOFOCUS_GAIN ->                 // Gained focus
                if (!sound!!.isPlaying) sound!!.setVolume(1.0f, 1.0f)
        }
    }

    /**
     * Requests audio focus for music playback.
     * @return `true` if focus was granted, otherwise return `false`
     */
    private fun requestAudioFocus(): Boolean {
        // Stored for removeAudioFocus, which reads this lateinit field, so that call needs this
        // method to have run first, as onCreate does.
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Asks for long-term focus on the music stream with this activity as the listener that
        // gets onAudioFocusChange.
        val result = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        // The result is true only when the system grants focus at once.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Abandons audio focus.
     * @return `true` if the request was granted
     */
    private fun removeAudioFocus(): Boolean {
        // Abandons the focus held by this listener; true only if the system reports the request as
        // granted.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
            .abandonAudioFocus(this)
    }
    /**
     * Starts playback at the entry chosen in sp_first; the img_shose handler calls it after
     * stopping the player and hiding the panel.
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scale =
            ScaleAnimation(0F, 1f, 0F, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        scale.duration = 600
        scale.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scale)
        index = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
        try {
            // Start choice 3 gives (3-2)+1 = 2, the last of the three clips.
            index =(index!!-2)+1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val descriptor = this@S34.resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(descriptor.fileDescriptor, descriptor.startOffset,
                descriptor.declaredLength)
            sound!!.prepare()
            sound!!.start()
            descriptor.close()
            // When the just-started entry's index equals the end spinner's number, playback is
            // halted at once, prepared again and the replay button shown.
            if(index == findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()){
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
            // On failure only the replay button is shown; playing stays true from above.
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }
    }

    /**
     * playing is true while a clip plays, so the next call pauses. looop() keeps its own flag, looping.
     */
    fun play(view: View) {

        if (playing) {
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        } else {
            // After a stop followed by prepare, as at the end of a range, start() plays the
            // prepared clip from its beginning.
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        playing = !playing
    }

    /**
     * Toggles between repeating the current clip and auto-advance by replacing the player's
     * completion listener; the loop icon wiggles on both paths.
     */
    fun looop(view: View) {

        if (!looping) {


            val im_loop = findViewById<ImageView>(R.id.looop)
            // Rotation keyframes 5, 5, 5, -5, 0 over 100 ms, repeated 10 more times, give about
            // 1.1 s of wiggle.
            val animator =
                ObjectAnimator.ofFloat(im_loop, "rotation", 5f, 5f, 5f, -5f, 0F).setDuration(100)
            animator.repeatCount = 10
            animator.start()
            // On completion the same clip starts again, so index never moves while looping is on.
            sound!!.setOnCompletionListener {

                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this@S34, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)

        } else {


            val im_loop = findViewById<ImageView>(R.id.looop)
            val animator =
                ObjectAnimator.ofFloat(im_loop, "rotation", 5f, 5f, 5f, -5f, 0F).setDuration(100)
            animator.repeatCount = 10
            animator.start()
            // Puts back the same auto-advance listener that onCreate installed.
            sound!!.setOnCompletionListener {  playNext() }
            Toast.makeText(this@S34, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    /**
     * Focus is abandoned first; the interstitial shows only if a clip was playing and an ad has
     * finished loading, and the activity finishes either way.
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
     * Runs after finish() as well, so on the back path focus is abandoned a second time before the
     * shared player is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    private fun requestNewInterstitial() {
        // A default request with no extra targeting; each call starts a fresh load for the same
        // interstitial object.
        val adRequest = AdRequest.Builder()
            .build()
        mInterstitialAd.loadAd(adRequest)
    }
}
