/*
 * Plays a fixed set of six audio clips one after another while showing the matching verse text,
 * with controls for next, previous, pause, continuous repeat of one clip and playback of a range
 * picked from two spinners. A single MediaPlayer held in sound is reused for every clip: each move
 * resets it, points it at a raw resource descriptor, prepares it and starts it, while index
 * records which clip and verse are current. The completion listener set in onCreate calls
 * playNext(), so playback advances until the sp_end value is reached, and looop() swaps that
 * listener out. Audio focus is requested at start and given up on back press and destroy, and an
 * interstitial ad is kept loaded and shown on leaving.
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

/**
 * Listens for audio focus changes itself, so onAudioFocusChange() can duck, pause or release the
 * shared player.
 */
class S33 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {

    lateinit var mInterstitialAd: InterstitialAd
    internal lateinit var pulse: Animation
    lateinit var audioManager: AudioManager
    var verses: Array<String>? = null
    /**
     * True while the play/pause button shows the pause image. play() reads it to choose between
     * pause and start, and playNext(), playPrevious(), playRange() and replay each set it true
     * before loading a clip.
     */
    var playing = true
    var looping = false
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    /**
     * 0-based position into both clips and verses. playRange() briefly holds the 1-based spinner
     * value here before shifting it.
     */
    var index: Int? = null
    var s: Int = 0
    /**
     * Created once in onCreate from clips[0], then reused for every clip through reset() rather
     * than recreated.
     */
    var sound: MediaPlayer? = null
    /**
     * clips and verses are read with the same index, so they must line up one-to-one. The
     * spinners offer only 1 to 6 to match these six clips.
     */
    var clips = arrayOf(R.raw.s7_1,R.raw.s7_2,R.raw.s7_3,R.raw.s7_4,R.raw.s7_5,R.raw.s7_6)

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        setContentView(R.layout.s1)
        // The full-screen flag hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AdmobAds.loadNativeAds(this,null)

        // Both spinners hold the labels 1 to 6 as strings, and their selected items are parsed
        // back with toInt() later. sp_end lists them in reverse, so "6" is its first, default
        // entry.
        val firstNumbers = arrayOf("1","2","3","4","5","6")
        findViewById<Spinner>(R.id.sp_first).adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, firstNumbers )

        val endNumbers = arrayOf("6","5","4","3","2","1")
        findViewById<Spinner>(R.id.sp_end).adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, endNumbers )

        this.findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {

        }
        this.findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.VISIBLE)

            }

        })
        this.findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.GONE)

            }

        })
        // Starts playback of the range chosen in the two spinners and hides the chooser panel and
        // the replay button.
        this.findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Current audio is stopped before playRange() loads the first clip of the chosen
                // range.
                sound!!.stop()

                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)
              playRange()
            }

        })

        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)

        this.mInterstitialAd = InterstitialAd(this)
        this.mInterstitialAd!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        this!!.mInterstitialAd!!.adListener = object : AdListener() {
            // Each time the ad is dismissed a new one is requested, so mInterstitialAd is ready
            // again for the next show.
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        nameFont = Typeface.createFromAsset(getAssets(), "font/ar.ttf")
        this.findViewById<TextView>(R.id.s_name).setTypeface(nameFont)
        this.findViewById<TextView>(R.id.s_name).setText("الكافرون")

        textFont = Typeface.createFromAsset(getAssets(), "font/qww.ttf")
        this@S33.findViewById<TextView>(R.id.tex_shose).setTypeface(textFont)
        this@S33.findViewById<TextView>(R.id.tex_listen).setTypeface(textFont)
        this@S33.findViewById<TextView>(R.id.tex_end).setTypeface(textFont)
        this@S33.findViewById<TextView>(R.id.tex_first).setTypeface(textFont)

        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Playback begins at once on clips[0] with verses[0] shown. start() runs whatever
        // requestAudioFocus() returns.
        index = 0
        verses = resources!!.getStringArray(R.array.s7)

        this@S33.findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
        requestAudioFocus()
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()

        this.findViewById<ImageView>(R.id.pforward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                playNext()


            }
        })
        this.findViewById<ImageView>(R.id.ppack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                playPrevious()

            }
        })
        // Auto-advance: when a clip ends, playNext() moves to the next one or stops at the sp_end
        // limit.
        sound!!.setOnCompletionListener(MediaPlayer.OnCompletionListener {
            playNext()
        })
        // The replay button is shown once a range or the whole list ends. It restarts playback
        // from the sp_first clip and resets the pause icon and the playing flag.
        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true
                sound!!.stop()
                // Replay starts at the sp_first clip, with the same 1-based to 0-based shift as
                // playRange(). For "1", index becomes 0.
                var first = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()

                var start = first!!.toInt() - 1
                index = start
                this@S33.findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
                // reset() returns the player to its idle state, which setDataSource() needs before
                // it takes a new source. prepare() is synchronous, so start() can follow at once.
                // afd covers only the clip's bytes inside the package, hence the offset and
                // declared length.
                val afd = resources!!.openRawResourceFd(clips[index!!])
                sound!!.reset()
                sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
                sound!!.prepare()
                sound!!.start()

                // The descriptor is closed once the player has been set up from it.
                afd.close()

            }

        })
    }

    /**
     * Moves to the next clip, or stops at the end of the chosen range. It always resets the pause
     * icon and plays a pop-in animation on the verse text first. It then either advances index and
     * loads the next clip, or, at the sp_end limit or the array end, leaves the player prepared
     * and paused with the replay button shown.
     */
    fun playNext() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Scales the verse from zero to full size around its centre over 600 ms, overshooting
        // slightly before it settles.
        var scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        this.findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)

        try {
            var current = index
            var last = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()

            if(current!=null) {
                // index here is the 0-based clip just played, while last is the 1-based sp_end
                // value. With sp_end at "4", playback stops once clips[3] (the fourth clip) ends;
                // it is prepared again for play(), and replay appears.
                if (current!! + 1 == last) {
                    // After stop() a MediaPlayer must be prepared again before start(), so play()
                    // can restart this clip.
                    sound!!.prepare()
                    playing = false
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                    findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
                    return
                }
            }

            // Past the sixth clip, index becomes 6 and verses[6] throws. Control lands in the
            // catch below with index left at 6.
            index = index!! + 1
            this@S33.findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            val afd = resources!!.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
            sound!!.prepare()
            sound!!.start()

            afd.close()

        } catch (e: Exception) {
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

            findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)

        }
    }

    /**
     * Steps back one clip, hiding replay and showing the pause icon, with the same animation as
     * playNext(). The sp_first choice is not consulted here.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)
        sound!!.stop()

        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        var scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        this@S33.findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {

            // From the first clip, index becomes -1, so verses[-1] throws and the catch reloads
            // clips[0] instead.
            index = index!! - 1
            this@S33.findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            val afd = resources!!.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
            sound!!.prepare()
            sound!!.start()

            afd.close()

        } catch (e: Exception) {
            sound!!.stop()

            index = 0
            this@S33.findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            val afd = resources!!.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
            sound!!.prepare()
            sound!!.start()

            afd.close()

        }




    }

    /**
     * Handles focus changes caused by other audio. A short loss that allows ducking drops the
     * volume to 10%, a short loss pauses, and a permanent loss stops and releases the player. On
     * regained focus the volume is set back to full only when the player is not playing.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> if (sound!! != null) {
                if (!sound!!.isPlaying) {
                    sound!!.setVolume(1.0f, 1.0f)
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying) sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()
                sound!!

            }
        }
    }

    /**
     * Asks for full, lasting focus on the music stream with this activity as the listener. The
     * Boolean result tells whether focus was granted.
     */
    private fun requestAudioFocus(): Boolean {

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Gives focus back. It relies on audioManager having been set by requestAudioFocus() in
     * onCreate.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager!!.abandonAudioFocus(this)
    }



    /**
     * Starts the range chosen in the spinners. It stops the player, shows the pause icon and the
     * animation, then loads and starts the sp_first clip. Unlike playNext(), the end check here
     * compares the new 0-based index directly with the sp_end number.
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        var scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        this.findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)

        // Holds the 1-based spinner value for now; the lines below turn it into an array index.
        index = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()

        try {

            var start = index!!
            // The spinner holds 1-based numbers and the arrays are 0-based, so start - 2 + 1 is
            // start - 1. Choosing "3" plays clips[2] and shows verses[2].
            index = start - 2 + 1
            this@S33.findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            val afd = resources!!.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
            sound!!.prepare()
            sound!!.start()

            afd.close()
            var current = index
            var last = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()

            // With sp_first at "3" and sp_end at "2", index 2 equals last 2. The clip is then
            // stopped and prepared right after starting, and replay is shown.
            if(current!=null) {
                if (current!! == last) {
                    sound!!.stop()
                    sound!!.prepare()
                    playing = false
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                    findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)

                }
            }

        } catch (e: Exception) {

            findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)

        }
    }



    /**
     * Toggles pause and resume on the current clip and swaps the button image; the flag flips
     * after either branch.
     */
    fun play(view: View) {

        // playing is true while a clip plays; looop() keeps its own flag, looping.
        if (playing == true) {

            sound!!.pause()

            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }

        playing = !playing
    }



    /**
     * Toggles continuous repeat of the current clip. Both branches wiggle the loop button with a
     * 100 ms rotation animation repeated 10 more times, show a toast and change the button image
     * before looping flips.
     */
    fun looop(view: View) {


        if (looping == false) {
            val anim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation",
                    5f, 5f, 5f, -5f, 0f)
            anim.repeatCount = 10
            anim.duration = 100
            anim.start()
            // This replaces the completion listener set in onCreate. The clip now restarts on its
            // own end instead of advancing, until the else branch puts playNext() back.
            sound!!.setOnCompletionListener {

                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)

        } else {
            val anim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation",
                    5f, 5f, 5f, -5f, 0f)
            anim.repeatCount = 10
            anim.duration = 100
            anim.start()
            // Restores auto-advance as set in onCreate.
            sound!!.setOnCompletionListener {

             playNext()
            }
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى",Toast.LENGTH_SHORT).show()

            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)

        }
        looping = !looping
    }


    /**
     * Gives up audio focus first. If a clip was still playing, it stops it and shows the
     * interstitial when one is loaded, then closes. If nothing was playing, the activity closes
     * without an ad.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying())
        { sound!!.stop()


            if (mInterstitialAd!!.isLoaded()) {
                mInterstitialAd!!.show()
            }
            finish()
        }
        else
        {
            finish()
        }
    }

    /**
     * Frees audio focus and the player's resources when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }


    /**
     * Loads a fresh interstitial with a default request. It is called at start and after each ad
     * is closed.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd!!.loadAd(adRequest)
    }


}
