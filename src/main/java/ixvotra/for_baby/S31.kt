/*
 * Plays seven recited audio clips in sequence and shows the matching line of text from a string
 * array while each one plays, with next, previous, pause, loop and a chosen start-to-end range.
 * The single MediaPlayer held in sound is reused for every clip: each change stops it, resets it,
 * loads a raw resource by offset and length, then prepares and starts it. The shared index selects
 * both the text in verses and the clip in clips, so the two arrays are read in step. A finished
 * clip calls playNext() until the chosen end, unless looop() has put in a listener that restarts
 * the same clip. Audio focus is requested in onCreate and given up on back press and on destroy,
 * and an interstitial ad is loaded at the start and loaded again whenever one closes.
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
 * The activity implements the focus listener so that requestAudioFocus() can pass it to the
 * AudioManager and receive changes in onAudioFocusChange().
 */
class S31 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    internal lateinit var pulse: Animation
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    var s: Int = 0
    var sound: MediaPlayer? = null
    /**
     * Holds seven entries, reached by index 0 to 6, which match the spinner labels "1" to "7" once
     * they are converted to zero-based.
     */
    var clips:Array<Int> = arrayOf(R.raw.s9_1, R.raw.s9_2, R.raw.s9_3, R.raw.s9_4, R.raw.s9_5, R.raw.s9_6, R.raw.s9_7)
    /**
     * It is null only until onCreate sets it to 0, and the !! reads elsewhere depend on that.
     */
    var index: Int? = null
    var verses: Array<String>? = null
    /**
     * playing is true while a clip plays, so the next play() pauses. looop() keeps its own flag, looping.
     */
    var playing:Boolean=true
    /**
     * When false, a finished clip moves on through playNext(); when true, the same clip starts
     * again.
     */
    var looping = false
    lateinit var mInterstitialAd: InterstitialAd
    lateinit var audioManager:AudioManager
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AdmobAds.loadNativeAds(this, null)
        // Each label is parsed back to an Int in playNext, playRange and the replay handler, so
        // every entry must stay a numeric string.
        val firstNumbers = arrayOf("1", "2", "3", "4", "5", "6", "7")
        val spinner = findViewById<Spinner>(R.id.sp_first)
        spinner.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, firstNumbers)
        // The list is reversed so that the default first item selects "7", the last clip. With
        // sp_first defaulting to "1", the default range covers all seven clips.
        val endNumbers = arrayOf("7", "6", "5", "4", "3", "2", "1")
        val spinner1 = findViewById<Spinner>(R.id.sp_end)
        spinner1.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, endNumbers)
        // An empty listener still makes the panel clickable, so taps on it are used up instead of
        // reaching the views behind it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener { }
        // Opens the range panel; img_close_shose hides it again.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.VISIBLE)
            }
        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.GONE)
            }
        })
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@S31.sound!!.stop()
                (this@S31.findViewById<LinearLayout>(R.id.ll_listen)).setVisibility(View.GONE)
                (this@S31.findViewById<ImageView>(R.id.replayy)).setVisibility(View.GONE)
                // playRange() reads sp_first itself, so the start index always comes from the
                // spinner, not from the current index.
                this@S31.playRange()
            }
        })
        this.pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(this.pulse)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // A fresh ad is loaded after each close, so a later back press has a loaded ad ready to
        // show.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                this@S31.requestNewInterstitial()
            }
        }
        requestNewInterstitial()
        this.nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).setTypeface(this.nameFont)
        findViewById<TextView>(R.id.s_name).setText("الماعون")
        this.textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface(this.textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface(this.textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface(this.textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface(this.textFont)
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Starting at 0 means the first verse shows and the first clip plays on opening, whatever
        // the spinners hold.
        this.index = 0
        this.verses = getResources().getStringArray(R.array.s9)
        findViewById<TextView>(R.id.tex_soar).setText(this.verses!![this.index!!])
        // Focus is requested before the first start(), and from then on this activity receives
        // focus changes.
        requestAudioFocus()
        // MediaPlayer.create returns an already prepared player, so start() can follow at once.
        // Later clips reuse this same instance through reset, setDataSource and prepare.
        this.sound = MediaPlayer.create(this, this.clips[this.index!!])
        this.sound!!.start()
        findViewById<ImageView>(R.id.pforward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@S31.playNext()
            }
        })
        findViewById<ImageView>(R.id.ppack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@S31.playPrevious()
            }
        })
        // Auto-advance: each finished clip goes on through playNext() up to the sp_end value.
        // looop() swaps this listener.
        this.sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                this@S31.playNext()
            }

        })
        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (this@S31.findViewById<ImageView>(R.id.replayy)).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true
                this@S31.sound!!.stop()
                // spinner values are 1-based, the index is 0-based
                this@S31.index = ((this@S31.findViewById<Spinner>(R.id.sp_first)).getSelectedItem().toString().toInt() - 2) + 1
                (this@S31.findViewById<TextView>(R.id.tex_soar)).setText(this@S31.verses!![this@S31.index!!])
                // Raw resources are stored inside the app package, so the descriptor's start
                // offset and declared length mark where this clip lies.
                val descriptor = this@S31.getResources().openRawResourceFd(this@S31.clips[this@S31.index!!])
                this@S31.sound!!.reset()
                this@S31.sound!!.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength())
                this@S31.sound!!.prepare()
                this@S31.sound!!.start()
                // The descriptor is closed only after the player has prepared and started from it.
                descriptor.close()
            }
        })
    }

    /**
     * Moves to the next clip, or stops at the end of the range. With sp_end at "3", finishing
     * index 2 gives 2 + 1 == 3, so playback stops there; finishing index 1 moves to index 2 and
     * plays it.
     */
    fun playNext() {
        this.sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Pops the verse text in from zero size about its centre over 600 ms with a slight
        // overshoot. playPrevious and playRange use the same effect.
        val animation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.setDuration(600)
        val overshootInterpolator = OvershootInterpolator()
        animation.setInterpolator(overshootInterpolator)
        findViewById<TextView>(R.id.tex_soar).startAnimation(animation)
        try {
            // This check runs before the next clip is loaded: once the clip numbered index + 1,
            // the raw sp_end number, has played, it is prepared again for play() and the replay
            // button appears.
            if (this.index != null && this.index!! + 1 == findViewById<Spinner>(R.id.sp_end).getSelectedItem().toString().toInt()) {
                // After stop() the player must be prepared before start() can run, so a later
                // play() starts this last clip again from its beginning.
                this.sound!!.prepare()
                // Setting this to false makes the next play() start playback instead of pausing
                // it.
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
                return
            }
            // If sp_first is past sp_end the check above never matches. Index then reaches 7, the
            // array read throws before reset(), and the catch ends playback the same way as the
            // range end.
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).setText(this.verses!![this.index!!])
            val descriptor = getResources().openRawResourceFd(this.clips[this.index!!])
            this.sound!!.reset()
            this.sound!!.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength())
            this.sound!!.prepare()
            this.sound!!.start()
            descriptor.close()
        } catch (e: Exception) {
            // The player is still stopped at this point, so prepare leaves it ready for play()
            // while the replay button is shown.
            this.sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Steps back one clip. At index 0 the step gives -1, the array read throws, and the catch
     * loads clip 0 again, so going back on the first verse replays it.
     */
    fun playPrevious() {
        // Going back leaves the end-of-range state, so the replay button is hidden first.
        findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)
        this.sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val animation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.setDuration(600)
        val overshootInterpolator = OvershootInterpolator()
        animation.setInterpolator(overshootInterpolator)
        findViewById<TextView>(R.id.tex_soar).startAnimation(animation)
        try {
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).setText(this.verses!![this.index!!])
            val descriptor = getResources().openRawResourceFd(this.clips[this.index!!])
            this.sound!!.reset()
            this.sound!!.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength())
            this.sound!!.prepare()
            this.sound!!.start()
            descriptor.close()
        } catch (e: Exception) {
            this.sound!!.stop()
            this.index = 0
            findViewById<TextView>(R.id.tex_soar).setText(this.verses!![this.index!!])
            val descriptor = getResources().openRawResourceFd(this.clips[this.index!!])
            this.sound!!.reset()
            this.sound!!.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength())
            this.sound!!.prepare()
            this.sound!!.start()
            descriptor.close()
        }
    }

    /**
     * Lowers the volume to a tenth when focus is lost but ducking is allowed, pauses on a short
     * loss, and stops and releases the player on a full loss. On gain the volume goes back to full
     * only when nothing is playing.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (sound!!.isPlaying) {
                    sound!!.setVolume(0.1f, 0.1f)
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (sound!!.isPlaying) {
                    sound!!.pause()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) {
                    sound!!.stop()
                }
                sound!!.release()
            }
            AudioManager.AUDIOFOCUS_GAIN -> if (sound!! != null && !sound!!.isPlaying) {
                sound!!.setVolume(1.0f, 1.0f)
            }
        }
    }

    /**
     * Stores the AudioManager in the lateinit field that removeAudioFocus() reads, so this method
     * must run first, as it does in onCreate. Returns true only when focus is granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            true
        } else false
    }

    /**
     * Returns true when the manager reports that focus was given up.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }
    /**
     * Plays from the clip chosen in sp_first. The same end check as in playNext then stops the
     * sequence once the sp_end number is reached.
     */
    fun playRange() {
        this.sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val animation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.setDuration(600)
        val overshootInterpolator = OvershootInterpolator()
        animation.setInterpolator(overshootInterpolator)
        findViewById<TextView>(R.id.tex_soar).startAnimation(animation)
        // The raw spinner number is stored first and turned into a zero-based index inside the
        // try.
        this.index = findViewById<Spinner>(R.id.sp_first).getSelectedItem().toString().toInt()
        try {
            // Spinner text minus 2 plus 1 gives the zero-based clip index: "1" maps to 0 and "7"
            // maps to 6, the last entry of clips.
            this.index = this.index!! - 2 + 1
            findViewById<TextView>(R.id.tex_soar).setText(this.verses!![this.index!!])
            val descriptor = getResources().openRawResourceFd(this.clips[this.index!!])
            this.sound!!.reset()
            this.sound!!.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength())
            this.sound!!.prepare()
            this.sound!!.start()
            descriptor.close()
            // A start clip one past the end starts, then is stopped, and the replay button is
            // shown.
            if (this.index != null && this.index == findViewById<Spinner>(R.id.sp_end).getSelectedItem().toString().toInt()) {
                // Stopped and then prepared again, so play() can start this clip without loading
                // it a second time.
                this.sound!!.stop()
                this.sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
            }
        } catch (e: Exception) {
            // Here only the replay button is shown; the playing flag and pause icon set above stay
            // as they are.
            findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
        }
    }
    /**
     * Takes a View so it matches the signature of a layout onClick handler.
     */
    fun play(view: View){
        // When playing is true the clip is paused and the play icon shown. When it is false, playback
        // resumes and the pause icon is shown.
        if (this.playing==true){
            this.sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

        }else{
            this.sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        // The flag is flipped after the branch so it records the state just entered.
        this.playing=!this.playing
    }
    /**
     * Switches between repeating the current clip and advancing automatically, by replacing the
     * player's completion listener. Both branches run the same icon wobble.
     */
    fun looop(view: View){

        if (!this.looping) {
            // Rotates the icon through 5, 5, 5, -5 and 0 degrees over 100 ms, then repeats 10 more
            // times, about 1.1 seconds in all.
            val animator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop)
                ,
                "rotation",
                *floatArrayOf(5f, 5f, 5f, -5f, 0f)
            )
            animator.setRepeatCount(10)
            animator.setDuration(100)
            animator.start()
            // While looping, a finished clip restarts at once and the pause icon is put back.
            this.sound!!.setOnCompletionListener(object :
                MediaPlayer.OnCompletionListener {
                override fun onCompletion(m: MediaPlayer) {
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(
                        R.drawable.ppause
                    )
                    sound!!.start()
                }
            })
            Toast.makeText(
                this,
                "تكرار الاية باستمرار",
                Toast.LENGTH_SHORT
            ).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else{
            val animator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop)
                ,
                "rotation",
                *floatArrayOf(5f, 5f, 5f, -5f, 0f)
            )
            animator.setRepeatCount(10)
            animator.setDuration(100)
            animator.start()
            // Puts back auto-advance, the same behaviour that onCreate sets up.
            sound!!.setOnCompletionListener(object :
                MediaPlayer.OnCompletionListener {
                override fun onCompletion(m: MediaPlayer) {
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

        // Toggled last, so the next call takes the other branch.
        this.looping=!this.looping
    }

    /**
     * Gives up audio focus, then shows the interstitial only if a clip was playing and an ad has
     * loaded. The activity finishes in both cases.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
            finish()
        }else{
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }
    /**
     * Builds a default request; it is called once in onCreate and again each time an ad is closed.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()
            .build()
        mInterstitialAd.loadAd(adRequest)
    }
}
