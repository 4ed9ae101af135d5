/*
 * Plays a recitation one verse clip at a time and shows the matching verse text from a string
 * array. The index field ties the verse array and clips together. playNext, playPrevious and
 * playRange each stop the shared MediaPlayer, move index, show verses[index] and load clips[index]
 * into that same player. Two spinners choose a start and end verse, and playback halts with a
 * replay button once the end is reached. A completion listener drives auto-advance, which looop
 * swaps for repeat-one, while play toggles pause through the playing flag.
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
 * Implements the focus listener itself so requestAudioFocus can register this activity and
 * onAudioFocusChange can act on the shared player.
 */
class S22 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    lateinit var audioManager: AudioManager
    var verses: Array<String>? = null
    /**
     * Zero-based position into both verses and clips; set to 0 in onCreate and only valid in 0..7
     * for clips, which holds eight entries.
     */
    var index: Int? = null
    lateinit var mInterstitialAd: InterstitialAd
    /**
     * Loaded in onCreate and attached to img_shose, the button that starts the chosen range.
     */
    internal lateinit var pulse: Animation
    lateinit var nameFont: Typeface
        lateinit var textFont: Typeface

    var s=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AdmobAds.loadNativeAds(this, null)

        // Start choices 1..8 map to clip positions 0..7. The end list runs the other way, so its
        // default first item is 8, the last clip.
        val firstNumbers = arrayOf("1", "2", "3", "4", "5", "6", "7", "8")
        this.findViewById<Spinner>(R.id.sp_first).adapter= ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, firstNumbers)



        val endNumbers = arrayOf("8", "7", "6", "5", "4", "3", "2", "1")

        this.findViewById<Spinner>(R.id.sp_end).setAdapter(ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, endNumbers))
        // Giving the panel a listener makes it clickable, so taps on it are consumed rather than
        // passed to views below.
        this.findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener(View.OnClickListener { })
        this.findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(View.OnClickListener {
            val ll_listen =this.findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.visibility = View.VISIBLE
        })
        this.findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(View.OnClickListener {
            val ll_listen =this.findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.visibility = View.GONE
        })
        this.findViewById<ImageView>(R.id.img_shose).setOnClickListener(View.OnClickListener {
            // Stops the current clip before playRange loads the first clip of the chosen range.
            this@S22.sound!!.stop()
            val ll_listen =this.findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.visibility = View.GONE

            val replayy : ImageView= this.findViewById(R.id.replayy)
            replayy.visibility = View.GONE
            this@S22.playRange()
        })
        this.pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        val img_shose : ImageView= this.findViewById(R.id.img_shose)
        img_shose.animation = pulse
        this.mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // Reloading whenever an ad closes keeps a new interstitial pending for the next back
        // press.
        this.mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                this@S22.requestNewInterstitial()
            }
        }
        this.requestNewInterstitial()
        // nameFont styles the chapter title and textFont styles the panel labels.
        this.nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        val s_name: TextView= this.findViewById(R.id.s_name)
        s_name.typeface =nameFont
        s_name.text = "البينة"
        this.textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        val tex_shose: TextView= this.findViewById(R.id.tex_shose)
        tex_shose.typeface = textFont
        val tex_listen: TextView= this.findViewById(R.id.tex_listen)
        tex_listen.typeface = textFont
        val tex_end: TextView= this.findViewById(R.id.tex_end)
        tex_end.typeface = textFont
        val tex_first: TextView= this.findViewById(R.id.tex_first)
        tex_first.typeface = textFont
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0
        verses = resources.getStringArray(R.array.s18)
        val tex_soar: TextView= this.findViewById(R.id.tex_soar)
        // On launch the first verse is shown and clip 0 plays at once, after audio focus has been
        // requested.
        tex_soar.text =verses!![index!!]
        requestAudioFocus()
        // MediaPlayer.create returns an already prepared player, so start can follow directly.
        this.sound = MediaPlayer.create(this, clips[index!!])
        this.sound!!.start()
        this.findViewById<ImageView>(R.id.pforward).setOnClickListener(View.OnClickListener {
            playNext()
        })
        this.findViewById<ImageView>(R.id.ppack).setOnClickListener(View.OnClickListener {
            playPrevious()
        })
        // Default auto-advance: each finished clip moves on through playNext until the sp_end
        // check stops it. looop replaces this listener.
        this.sound!!.setOnCompletionListener { playNext() }
        this.findViewById<ImageView>(R.id.replayy).setOnClickListener(View.OnClickListener {
            val replayy : ImageView= this.findViewById(R.id.replayy)
            replayy.visibility=View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true

            sound!!.stop()
            val firstSpinner = findViewById<Spinner>(R.id.sp_first)
            // Worked example: with sp_first at 3, first is 1 and index becomes 2, so verses[2] and
            // clips[2] are used.
            val first = Integer.parseInt(firstSpinner.selectedItem.toString()) - 2

            // spinner values are 1-based, clips is 0-based
            this@S22.index = first + 1

            val tex_soar: TextView= this.findViewById(R.id.tex_soar)
            tex_soar.text =verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])

            // reset returns the stopped player to its idle state, which setDataSource requires.
            // prepare must then finish before start.
            this@S22.sound!!.reset()
            this@S22.sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            // The descriptor may be closed once setDataSource has returned.
            afd.close()
        })


    }

    /**
     * Every navigation path sets this true and every stop at a range end sets it false, so play()
     * chooses between pause and start to match.
     */
    var playing = true
    /**
     * Toggled by looop; true means each clip restarts itself on completion.
     */
    var looping = false

    /**
     * Advances one clip. Going past the last entry of clips or verses throws an index
     * exception, which the catch turns into showing the replay button.
     */
    fun playNext() {
        this@S22.sound!!.stop()

        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Grows the verse text from zero to full size around its centre over 600 ms. The overshoot
        // interpolator briefly passes full size before settling.
        val animation = ScaleAnimation(
            0.0f,
            1.0f,
            0.0f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation.duration = 600
        animation.interpolator = OvershootInterpolator()
        findViewById<View>(R.id.tex_soar).startAnimation(animation)
        try {
            // The index plus one is compared with the number chosen in sp_end. On a match, the
            // clip just played is prepared again for play() and the replay button is shown.
            if (index!! + 1 == Integer.parseInt(findViewById<Spinner>(R.id.sp_end).selectedItem.toString())) {

                // The player was stopped above, so it is prepared again here; a stopped
                // MediaPlayer cannot be started by play() without this.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                val replayy : ImageView= this.findViewById(R.id.replayy)
                replayy.visibility = View.VISIBLE
                return
            }
            // Worked example: with sp_end at 5, index 3 advances to 4 and plays clips[4]. The next
            // completion finds 4 + 1 == 5 and stops there.
            this@S22.index = this@S22.index!! + 1
            val tex_soar: TextView= this.findViewById(R.id.tex_soar)
            tex_soar.text =verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            this@S22.sound!!.reset()
            this@S22.sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

            val replayy : ImageView= this.findViewById(R.id.replayy)
            replayy.visibility = View.VISIBLE
        }
    }

    fun playPrevious() {
        val replayy : ImageView= this.findViewById(R.id.replayy)
        replayy.visibility = View.GONE
        this@S22.sound!!.stop()

        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val animation = ScaleAnimation(
            0.0f,
            1.0f,
            0.0f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation.duration = 600
        animation.interpolator = OvershootInterpolator()
        findViewById<View>(R.id.tex_soar).startAnimation(animation)
        try {
            // From index 0 this yields -1, verses[-1] throws, and the catch below restarts at the
            // first clip instead.
            this@S22.index = this@S22.index!! - 1
            val tex_soar: TextView= this.findViewById(R.id.tex_soar)
            tex_soar.text =verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            this@S22.sound!!.reset()
            this@S22.sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {

            sound!!.stop()
            this@S22.index = 0
            val tex_soar: TextView= this.findViewById(R.id.tex_soar)
            tex_soar.text =verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            this@S22.sound!!.reset()
            this@S22.sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }

    }

    var sound: MediaPlayer? = null

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Full volume is set back only while the player is not playing.
            AudioManager.AUDIOFOCUS_GAIN -> if (sound!! != null && !sound!!.isPlaying!!) sound!!.setVolume(1F, 1F)
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying!!) sound!!.stop()
                // On a permanent loss the player is stopped if it was playing and then released.
                sound!!.release()
                sound!!

            }
            // Ducking lowers both channels to 10% volume while playing; a transient loss pauses
            // instead.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying!!) sound!!.setVolume(0.1F, 0.1F)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying!!) sound!!.pause()
        }
    }

    /**
     * Asks for lasting focus on the music stream with this activity as listener, and returns true
     * only when the request is granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result: Int = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun removeAudioFocus(): Boolean {
        // Gives focus back; called both on back press and in onDestroy.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }
    fun playRange() {
        this@S22.sound!!.stop()

        this.findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val animation = ScaleAnimation(
            0.0f,
            1.0f,
            0.0f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation.duration = 600
        animation.interpolator = OvershootInterpolator()
        findViewById<View>(R.id.tex_soar).startAnimation(animation)
        this@S22.index = findViewById<Spinner>(R.id.sp_first).getSelectedItem().toString().toInt()

        try {

            // Same mapping as the replay button: the spinner value minus one gives the clip
            // position, so a value of 1 gives index 0.
            val first =Integer.parseInt((this.findViewById<Spinner>(R.id.sp_first)).selectedItem.toString()) -2
            this@S22.index = first + 1
            val tex_soar: TextView= this.findViewById(R.id.tex_soar)
            tex_soar.text =verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])

            this@S22.sound!!.reset()
            this@S22.sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
            // Stops at once when the start clip lies one past the end clip chosen in sp_end, and
            // shows the replay button.
            if (this@S22.index == Integer.parseInt((this.findViewById<Spinner>(R.id.sp_end)).selectedItem.toString())) {

                // Worked example: sp_first 6 and sp_end 5 give index 5, which equals 5. The clip
                // that just started is stopped and prepared again for play().
                this@S22.sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                val replayy : ImageView= this.findViewById(R.id.replayy)
                replayy.visibility = View.VISIBLE
            }
        } catch (e: Exception) {

            // Any exception while loading or comparing ends here. It only reveals the replay
            // button and leaves playing and the play icon as set above.
            val replayy : ImageView= this.findViewById(R.id.replayy)
            replayy.visibility = View.VISIBLE
        }
    }

    /**
     * playing true means audio is playing, so the first tap pauses it. The icon shows the action the
     * next tap will take. looop() keeps its own flag, looping.
     */
    fun play(view: View) {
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
     * Raw clips in verse order; position i pairs with verses[i], so verses must have an entry for
     * every index reached here.
     */
    var clips = arrayOf<Int>(
        R.raw.s181,R.raw.s182,R.raw.s183,R.raw.s184,R.raw.s185,R.raw.s186,R.raw.s187,R.raw.s188
    )

    /**
     * The interstitial is offered only when audio was still playing at the back press; either way
     * the activity finishes.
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
        removeAudioFocus()
        // Frees the player's native resources when the activity is destroyed.
        sound!!.release()
    }

    /**
     * When looping is off, each clip now restarts itself on completion. Otherwise auto-advance
     * through playNext() is restored.
     */
    fun looop(view: View) {
        if (!looping) {
            // The icon wobbles for 11 runs of 100 ms, about 1.1 s in total, because repeatCount 10
            // adds ten repeats to the first run.
            val animation =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animation.repeatCount = 10
            animation.duration = 100
            animation.start()
            // A completed MediaPlayer can be started again without prepare, so completion simply
            // replays the same clip.
            sound!!.setOnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {
            val animation =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animation.repeatCount = 10
            animation.duration = 100
            animation.start()
            sound!!.setOnCompletionListener { playNext() }
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    /**
     * Builds a default ad request; it runs once in onCreate and again after each interstitial
     * closes.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)

    }
}
