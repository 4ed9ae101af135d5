/*
 * Plays a chapter's seven audio clips in order while showing the matching verse text, and lets the
 * user step forward and back, pause, loop one clip, or pick a start and end entry with two
 * spinners. All navigation shares `index`, a 0-based position into both `clips` and `verses`, and
 * the single MediaPlayer `sound`. Each forward, back or range move stops or resets that player,
 * points it at the new raw resource, prepares it and starts it. The completion listener chains
 * clips through playNext, and looop swaps that listener between repeating and advancing. Audio
 * focus is requested at creation and abandoned on back press and on destroy.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.AssetFileDescriptor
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
 * Implements the focus listener so the activity can pass itself to AudioManager when requesting
 * and abandoning focus.
 */
class S1 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    lateinit var audioManager: AudioManager

    /**
     * Shown only from onBackPressed while audio is playing, and reloaded after every close by the
     * listener set in onCreate.
     */
    lateinit var mInterstitialAd:InterstitialAd
    internal lateinit var pulse: Animation
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    var sound: MediaPlayer? = null

    /**
     * Current 0-based position into both clips and verses; onCreate sets it to 0 before any
     * navigation method reads it.
     */
    var index:Int?= null
    var s: Int = 0
    var verses: Array<String>?= null
    /**
     * Seven raw resources; clips[i] pairs with verses[i] and with spinner label i + 1.
     */
    var clips = arrayOf(R.raw.s1_1, R.raw.s1_2, R.raw.s1_3, R.raw.s1_4, R.raw.s1_5, R.raw.s1_6, R.raw.s1_7)
    /**
     * Tracks what the pplay button shows (true means the pause image); play() toggles on this flag
     * rather than asking the player.
     */
    var playing=true
    /**
     * False means clip completion advances through playNext; true means completion restarts the
     * same clip.
     */
    var looping = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s1)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        AdmobAds.loadNativeAds(this, null)

        // Labels are 1-based; a Spinner selects its first item by default, so sp_first starts at
        // "1" and the descending sp_end starts at "7", covering all seven clips.
        val firstNumbers = arrayOf("1", "2", "3", "4","5","6","7")
        val firstAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)
        val sp_first = findViewById<Spinner>(R.id.sp_first)
        sp_first.adapter = firstAdapter


        val endNumbers = arrayOf("7","6","5","4","3","2","1")
        val endAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
        val sp_end = findViewById<Spinner>(R.id.sp_end)
        sp_end.adapter = endAdapter


        // Giving the panel a click listener makes it clickable, so taps on it are taken by the
        // panel itself.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {  }

        // shose_a opens the range panel, img_close_shose hides it, and img_shose confirms the
        // choice and plays.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.img_shose).setOnClickListener {

            // The current clip is stopped before playRange restarts from the sp_first choice.
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE

            playRange()


        }

        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).animation = pulse

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        // Loading a new ad after each close keeps one ready for the next back press.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()


        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface = nameFont
        findViewById<TextView>(R.id.s_name).text = "الفاتحة"

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface = textFont
        findViewById<TextView>(R.id.tex_listen).typeface = textFont
        findViewById<TextView>(R.id.tex_end).typeface = textFont
        findViewById<TextView>(R.id.tex_first).typeface = textFont
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0
        verses = resources.getStringArray(R.array.s1)
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start can follow at
        // once; every later clip reuses this player object.
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        findViewById<ImageView>(R.id.pforward).setOnClickListener { playNext() }
        findViewById<ImageView>(R.id.ppack).setOnClickListener { playPrevious() }
        // Auto-advance is the default; looop replaces this listener to switch to repeating the
        // current clip.
        sound!!.setOnCompletionListener {
            playNext()
        }

        // Replay restarts at the sp_first choice and then continues through the completion
        // listener.
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            val replayy = findViewById<ImageView>(R.id.replayy)
            replayy.visibility = View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()

            val sp_first = findViewById<Spinner>(R.id.sp_first).selectedItem.toString()

            // Spinner values are 1-based and index is 0-based: choosing "3" gives 3 - 2 + 1 = 2,
            // which plays clips[2] (s1_3).
            index = sp_first.toInt()-2+1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            var afd: AssetFileDescriptor? = resources.openRawResourceFd(clips[index!!])
                sound!!.reset()
                sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
                sound!!.prepare()
                sound!!.start()
                afd!!.close()
        }
    }


    /**
     * Moves to the next clip unless the current one is the end chosen in sp_end. With start "5"
     * and end "3", playRange sets index 4, and playNext then passes 5 and 6 without a match; index
     * becomes 7, verses[7] throws, and the catch below shows replay.
     */
    fun playNext() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        // Scales the verse text from 0 to full size around its centre over 600 ms; the overshoot
        // makes it briefly grow past full size before settling.
        val scaleAnimation = ScaleAnimation(0.0f, 1.0f,
                0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            // Playback stops on the entry chosen in sp_end (1-based, index is 0-based) and replay
            // is offered; the stopped clip is prepared again, so play repeats it.
            if (index != null && index!! + 1 == findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()) {
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                return
            }
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            // reset returns the player to its idle state, which setDataSource needs; the start
            // offset and declared length pick this clip's bytes out of the packaged resource file.
            var afd: AssetFileDescriptor? = resources.openRawResourceFd(clips[index!!])
                sound!!.reset()
                sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
                sound!!.prepare()
                sound!!.start()
                // The caller may close the descriptor once setDataSource has returned.
                afd!!.close()


        } catch (e: Exception) {
            // A stopped player must be prepared before start is allowed, so this lets play()
            // restart the clip.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }

    }

    /**
     * Steps back one clip and hides replay. At index 0, the decrement gives -1, verses[-1] throws,
     * and the catch plays clip 0 again, so going back from the first verse restarts it.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(0.0f, 1.0f,
                0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            var afd: AssetFileDescriptor? = resources.openRawResourceFd(clips[index!!])
                sound!!.reset()
                sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
                sound!!.prepare()
                sound!!.start()
                afd!!.close()


        } catch (e: Exception) {
            // Stops before reset so the catch path begins from the same player state as the normal
            // path.
            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            var afd: AssetFileDescriptor? = resources.openRawResourceFd(clips[index!!])
                sound!!.reset()
                sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
                sound!!.prepare()
                sound!!.start()
                afd!!.close()
        }

    }


    /**
     * Permanent loss stops and releases the player, transient loss pauses it, a duckable loss
     * drops the volume to 10% on both channels, and regaining focus restores full volume.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN ->

                if (sound!! != null) {
                    if (!sound!!.isPlaying()) sound!!.setVolume(1.0f, 1.0f)
                }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying()) sound!!.stop()
                sound!!.release()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying) sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
        }
    }


    /**
     * Stores the AudioManager that removeAudioFocus uses, so this must run first; otherwise the
     * lateinit field is read before it is set.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this)
    }

    /**
     * Plays from the sp_first choice. For example, "1" gives index 1 - 2 + 1 = 0, which is
     * clips[0].
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val scaleAnimation = ScaleAnimation(0.0f, 1.0f,
                0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)

        var sp_first = findViewById<Spinner>(R.id.sp_first).selectedItem.toString()
        // Holds the raw 1-based label here; the 0-based adjustment happens inside the try below.
        index = sp_first.toInt()


        try {

            index = index!!-2+1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            var afd: AssetFileDescriptor? = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd!!.close()


            // Compares the 0-based index with the 1-based end label. With first "4" and end "3",
            // index is 3, which matches, so the clip that just started is stopped, prepared again
            // and replay is offered.
            if (index != null && index!! == findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // The playing flag and the pplay image are left as set above; only replay is shown.
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }
    }





    /**
     * Takes a View so it can serve as a layout click handler. Pause keeps the playback position,
     * so a later start resumes from it.
     */
    fun play(view: View) {

        if(playing){
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        }

        else{
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }


        playing = !playing

    }


    /**
     * Each press wobbles the button from 5 to -5 to 0 degrees. With repeatCount 10, the animation
     * runs 11 times at 100 ms, about 1.1 s in all.
     */
    fun looop(view:View) {
        if(!looping){ val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f,5f,-5f,0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()


        // After completion, calling start replays the clip from its beginning, so the same verse
        // repeats until looping is switched off.
        sound!!.setOnCompletionListener {
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            sound!!.start()
        }
        Toast.makeText(this,"تكرار الاية باستمرار",Toast.LENGTH_SHORT).show()
        findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        }
        else{
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f,5f,-5f,0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            // Puts back the auto-advance listener that onCreate installs.
            sound!!.setOnCompletionListener {
                playNext()
            }
            Toast.makeText(this,"ايقاف التكرار والتشغيل التلقائى",Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping





    }

    /**
     * Abandons focus before leaving. The interstitial is shown only if audio was playing and an ad
     * has finished loading; finish runs either way.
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
     * Releases the shared player once the activity is gone; no other method here creates a new
     * one.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }
        /**
         * Builds a default request and loads it into the one interstitial; it is called from
         * onCreate and after each ad is closed.
         */
        private fun requestNewInterstitial() {
            val adRequest = AdRequest.Builder()
                    .build()
            mInterstitialAd.loadAd(adRequest)
        }
    }
