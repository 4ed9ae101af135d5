/*
 * Plays eight raw audio clips one after another and shows the matching text line from a string
 * array. Buttons step forward and back, pause, repeat one clip, or play a range chosen in two
 * spinners. One MediaPlayer, held in sound, is created in onCreate and reused for every clip
 * through reset, setDataSource, prepare and start. index is the shared zero-based position that
 * playNext, playPrevious, playRange and the replay button move. The completion listener advances
 * through playNext until looop swaps it for one that restarts the current clip, while audio focus
 * is requested before the first clip and abandoned on back and on destroy.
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
 * The activity is its own focus listener, so it is passed to both requestAudioFocus and
 * abandonAudioFocus.
 */
class S26 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {

    internal lateinit var pulse: Animation
    lateinit var audioManager: AudioManager
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface

    /**
     * Mirrors the pause/play icon: every path that starts a clip sets it true, and the paths that
     * end a range set it false.
     */
    var playing: Boolean = true
    var looping = false
    /**
     * Zero-based position into verses and clips; it is null only until onCreate sets it to 0, so
     * reads use !!.
     */
    var index: Int? = null
    lateinit var mInterstitialAd: InterstitialAd
    /**
     * The single player for the activity; once release has run, in onDestroy or on permanent focus
     * loss, the object must not be used again.
     */
    var sound: MediaPlayer?=null

    var s: Int = 0
    var verses: Array<String>? = null


    /**
     * Clip list indexed in step with verses; index must stay in 0..7, and the string array s14
     * needs at least as many entries.
     */
    var clips = arrayOf(
            R.raw.s14_1
            , R.raw.s14_2
            , R.raw.s14_3
            , R.raw.s14_4
            , R.raw.s14_5
            , R.raw.s14_6
            , R.raw.s14_7
            , R.raw.s14_8
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        setContentView(R.layout.s1)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        AdmobAds.loadNativeAds(this, null) //for native ads

        val endNumbers: Array<String>
        var firstNumbers: Array<String>
        // Choices are clip numbers counted from one; playRange and the replay button subtract one
        // to get the index.
        firstNumbers = arrayOf("1", "2", "3", "4", "5", "6", "7", "8")
        val firstSpinner: Spinner

        firstSpinner = findViewById<Spinner>(R.id.sp_first)

        val adapter = ArrayAdapter(
                this, android.R.layout.simple_list_item_1, firstNumbers)
        firstSpinner.adapter = adapter

        // Listed in reverse so the end spinner's default first item is "8", and an untouched range
        // runs to the last clip.
        endNumbers = arrayOf("8", "7", "6", "5", "4", "3", "2", "1")
        val endSpinner=findViewById<Spinner>(R.id.sp_end)

        val adapter1 = ArrayAdapter(
                this, android.R.layout.simple_list_item_1, endNumbers)
        endSpinner.adapter = adapter1

        // Giving the panel a click listener makes it consume taps, so they do not fall through to
        // views behind it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener { }

        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener { findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE }


        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener { findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE }

        // Stops the current clip, closes the panel and hides replay before playRange loads the
        // first chosen clip.
        findViewById<ImageView>(R.id.img_shose).setOnClickListener {

            sound!!.stop()

            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE


            playRange()
        }


        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // Requests the next ad as soon as a shown one is closed; the first request is made just
        // below.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }

        requestNewInterstitial()

        nameFont=Typeface.createFromAsset(assets,
                "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface=nameFont
        findViewById<TextView>(R.id.s_name).text = "التكاثر"
        textFont=Typeface.createFromAsset(assets,
                "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface=textFont
        findViewById<TextView>(R.id.tex_listen).typeface=textFont
        findViewById<TextView>(R.id.tex_end).typeface=textFont
        findViewById<TextView>(R.id.tex_first).typeface=textFont



        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager


        // Playback begins at the first clip as soon as the screen opens, so verses must be loaded
        // before its text is read.
        index = 0

        verses=resources.getStringArray(R.array.s14)
        findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]

        // Registers this activity for focus changes before the first clip starts; the clip starts
        // whatever the request returns.
        requestAudioFocus()
        sound= MediaPlayer.create(this,clips[index!!])
        sound!!.start()


        findViewById<ImageView>(R.id.pforward).setOnClickListener { playNext() }



        findViewById<ImageView>(R.id.ppack).setOnClickListener {
            playPrevious()
        }

        // Auto-advance is the default completion behaviour; looop replaces this listener and can
        // put it back.
        sound!!.setOnCompletionListener {
            playNext()
        }



        // Restarts the range without passing through playRange, so its start-past-end check is
        // skipped. With first "5" and end "4", playRange stops at once, but this path plays clips
        // 5 to 8.
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).visibility=View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true


            sound!!.stop()
            // Same conversion as playRange: the chosen "1".."8" becomes a zero-based index, so "3"
            // gives 2.
            index= findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()-2+1
            findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]


            val afd = resources.openRawResourceFd(clips[index!!])

            // After stop, reset returns the player to idle so a new data source can be set, and
            // prepare must finish before start.
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()

            // The caller owns the descriptor, and the player no longer needs it once setDataSource
            // has returned.
            afd.close()


        }

    }

    /**
     * Moves to the next clip. Past the last one, index reaches 8, the array read throws and the
     * catch shows the replay button; index is left at 8, so a later playPrevious steps back to 7.
     */
    fun playNext() {
        sound!!.stop()

        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Scales the verse text up from nothing about its centre over 600 ms, overshooting full
        // size slightly.
        val anim = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        anim.duration = 600
        anim.interpolator = OvershootInterpolator()

        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)
        try {
            val s = index
            // The zero-based index plus one is compared against the sp_end value as typed, so
            // playback stops once the clip with that number has played; it is prepared again.
            if (s != null && s + 1 == findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()) {
               // The player was stopped above, so preparing it again lets the play button restart
               // this clip from the beginning.
               sound!!.prepare()
               playing = false
               findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
               findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
               return
            }
            // Reached only while the range is unfinished. With end "5" and index 2, the next clip
            // is index 3, the fourth.
            index = index!!+1
            findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])


            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()

            afd.close()

        } catch (exception: Exception) {
            // The player was stopped at the top of the method, so prepare here lets a later play()
            // start it again.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE

        }

    }


    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).visibility=View.GONE


        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        anim.duration = 600
        anim.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)
        try {
            // On the first clip this gives -1, the array read throws, and the catch restarts clip
            // 0, so back on the first clip replays it.
            index = index!!-1
            findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])

            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()

            afd.close()



        } catch (exception: Exception) {
            sound!!.stop()
            // Any failure in the try falls back to starting over at the first clip.
            index = 0

            findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])

            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()

            afd.close()

        }

    }

    /**
     * Permanent loss stops and releases the player, transient loss pauses it, and a duckable loss
     * sets both channels to 0.1. Regaining focus sets the volume back to 1.0 when the player is
     * not playing.
     */
    override fun onAudioFocusChange(focusChange: Int) {

        when (focusChange) {

            AudioManager.AUDIOFOCUS_GAIN -> if (!sound!!.isPlaying)
                sound!!.setVolume(1.0f, 1.0f)
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                if (sound!!.isPlaying) sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
        }

    }

    /**
     * Stores the manager in the field that removeAudioFocus reads, so this must have run first; it
     * returns true only when the request was granted.
     */
    private fun requestAudioFocus():Boolean {
        audioManager=this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN)
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED==result
    }



    /**
     * Called from both onBackPressed and onDestroy, so leaving through back abandons focus twice.
     */
    private fun removeAudioFocus():Boolean {

        return  AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this)
    }

    /**
     * Starts playback from the clip chosen in sp_first, then stops at once if that clip lies one
     * past the end clip.
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        anim.duration = 600
        anim.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)
        // Example: choosing "6" stores 6 here, and the line below makes it 5, the sixth clip.
        this.index = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()

        try {
            index = index!!-2+1
            findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])

            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()

            afd.close()


            val s = index
            // Compares the zero-based index with the end value as typed. First "6" with end "5"
            // gives 5 == 5, so the clip stops right after starting and replay is offered.
            if (s != null && s == findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE

            }
        } catch (exception: Exception) {
            // Only the replay button changes here; playing stays true and the pause icon stays
            // set.
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE

        }

    }



    /**
     * playing is true while a clip plays; looop keeps its own flag, looping.
     */
    fun play(view:View) {

        // Playback starts in onCreate with playing true, so the first tap pauses.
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
     * Swaps the completion listener: one repeats the current clip, the other advances through
     * playNext().
     */
    fun looop(view:View){
        if (!looping) {
            // Wobbles the icon by 5 degrees; repeatCount 10 gives eleven runs of 100 ms, about 1.1
            // s.
            val anim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            anim.repeatCount = 10
            anim.duration = 100
            anim.start()

            // start() after completion plays the same clip again from its beginning, and the pause
            // icon is set because the clip is playing.
            sound!!.setOnCompletionListener { player ->
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this,"تكرار الاية باستمرار",Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        }else {
            val anim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            anim.repeatCount = 10
            anim.duration = 100
            anim.start()

            // Restores the same auto-advance listener that onCreate installs.
            sound!!.setOnCompletionListener {
                playNext()
            }
            Toast.makeText(this,"ايقاف التكرار والتشغيل التلقائى",Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        // looping is flipped only here, so it always tells which of the two listeners is
        // installed.
        looping = !looping

    }


    /**
     * The interstitial is shown only when back is pressed mid-clip and an ad has loaded; finish
     * runs in every case.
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
        sound!!.release()
    }


    /**
     * Builds a default request; it is called at start and after every close of a shown ad.
     */
    private fun requestNewInterstitial() {

        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)

    }

}
