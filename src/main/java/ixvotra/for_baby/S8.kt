/*
 * Plays a numbered run of audio clips in a full-screen screen, showing each clip's text from a
 * string array beside it. One MediaPlayer in sound is reused: every move (next, previous, range
 * start, replay) stops it, points it at the raw resource for the new index, prepares it and starts
 * it. The fields index, playing and looping hold the state that the buttons read. Two spinners
 * pick a first and last number, and completion callbacks advance through playNext until the last
 * one, when the replay button appears. onCreate must run first, because it creates sound and loads
 * verses, which every other method dereferences.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.graphics.Typeface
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

class S8 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Loaded from R.anim.animaa_one in onCreate and attached to img_shose; being lateinit, reading
     * it before onCreate throws.
     */
    internal lateinit var pulse: Animation
    /**
     * The single player every method shares, first built by MediaPlayer.create for clips[0] and
     * afterwards switched between clips with reset and setDataSource instead of being recreated.
     */
    var sound: MediaPlayer? = null
    /**
     * Mirrors the pplay button: true while the ppause drawable is shown. play() flips it;
     * playNext, playPrevious, playRange and replay set it.
     */
    var playing: Boolean = true
    /**
     * Changed only by looop, which flips it after swapping the completion listener.
     */
    var looping = false
    lateinit var mInterstitialAd: InterstitialAd
    /**
     * Zero-based position into both clips and verses. It is null only until onCreate sets it to 0,
     * and every method reads it with !!.
     */
    var index: Int? = null
    var verses: Array<String>? = null
    /**
     * Assigned only inside requestAudioFocus, so removeAudioFocus depends on that call having run;
     * the local audioManager in onCreate does not set it.
     */
    lateinit var audioManager: AudioManager
    var s: Int = 0
    /**
     * Clip ids are in playback order. Index i plays clips[i] and shows verses[i], so the
     * titles in s32 must line up with this array entry for entry.
     */
    var clips: Array<Int> = arrayOf(R.raw.s321
        ,R.raw.s322
        ,R.raw.s323
        ,R.raw.s324
        ,R.raw.s325
        ,R.raw.s326
        ,R.raw.s327
        ,R.raw.s328
        ,R.raw.s329
        ,R.raw.s3210
        ,R.raw.s3211
        ,R.raw.s3212
        ,R.raw.s3213
        ,R.raw.s3214
        ,R.raw.s3215
        ,R.raw.s3216
        ,R.raw.s3217
        ,R.raw.s3218
        ,R.raw.s3219
        ,R.raw.s3220
        ,R.raw.s3221
        ,R.raw.s3222
        ,R.raw.s3223
        ,R.raw.s3224
        ,R.raw.s3225)


    /**
     * Both faces are read from assets in onCreate, nameFont for the title and textFont for the
     * spinner labels.
     */
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface

    /**
     * Builds the screen, wires every button and starts clip 0. Handlers that dereference sound are
     * set before sound exists, which works because clicks can only arrive after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        setContentView(R.layout.s1)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdmobAds.loadNativeAds(this,null)

        //first spinner
        val firstNumbers = arrayOf<String>(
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
            "22",
            "23",
            "24",
            "25"
        )
        // Items are 1-based clip numbers; playRange and the replay handler parse selectedItem with
        // toInt, so every entry must stay a plain numeric string.
        val s = findViewById<Spinner>(R.id.sp_first)
        val adapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1,
            firstNumbers
        )
        s.adapter = adapter

        //End spinner
        val endNumbers = arrayOf<String>(
            "25",
            "24",
            "23",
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
        // Listed in descending order so the default first selection is "25", the last clip. With
        // that default, playNext ends the run after the clip at index 24.
        val endSpinner = findViewById<Spinner>(R.id.sp_end)
        val adapter1 = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1,
            endNumbers
        )
        endSpinner.adapter = adapter1

        val ll_listen = findViewById<LinearLayout>(R.id.ll_listen)

        // Setting any click listener makes the panel clickable, so taps on it are consumed instead
        // of reaching views behind it.
        ll_listen.setOnClickListener {}

        val shose_a = findViewById<LinearLayout>(R.id.shose_a)
        // shose_a opens the range panel and img_close_shose hides it; only img_shose starts
        // playback from it.
        shose_a.setOnClickListener {
            val ll_listen = findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.setVisibility(View.VISIBLE)
        }

        val img_close_shose = findViewById<ImageView>(R.id.img_close_shose)
        img_close_shose.setOnClickListener {
            val ll_listen = findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.setVisibility(View.GONE)
        }

        val img_shose = findViewById<ImageView>(R.id.img_shose)
        img_shose.setOnClickListener {
            // The current clip stops before playRange restarts from the first spinner's choice.
            sound!!.stop()
            val ll_listen = findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.setVisibility(View.GONE)
            // A new range begins, so the replay button left from an earlier finished range is
            // hidden.
            findViewById<ImageView>(R.id.replayy).visibility=View.GONE
            playRange()

        }

        pulse = AnimationUtils.loadAnimation(
            this@S8,
            R.anim.animaa_one
        )
        findViewById<View>(R.id.img_shose).animation = pulse



        // After each close, onAdClosed loads a fresh ad, so a loaded one can be ready for the next
        // back press.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        //set font for title
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        val s_name = findViewById<TextView>(R.id.s_name)
        s_name.setTypeface(nameFont)
        s_name.setText("الانشقاق")


        //set font for labels
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")

        val tex_shose = findViewById<TextView>(R.id.tex_shose)
        tex_shose.setTypeface(textFont)
        val tex_listen = findViewById<TextView>(R.id.tex_listen)
        tex_listen.setTypeface(textFont)
        val tex_end = findViewById<TextView>(R.id.tex_end)
        tex_end.setTypeface(textFont)
        val tex_first = findViewById<TextView>(R.id.tex_first)
        tex_first.setTypeface(textFont)

        // Creates a local that shadows the field; the field itself is filled by requestAudioFocus
        // two steps later.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Starting at 0 shows the first verse and plays clips[0]. Focus is requested first, but
        // the clip starts whether or not it was granted.
        index = 0
        verses = resources.getStringArray(R.array.s32)
        val tex_soar = findViewById<TextView>(R.id.tex_soar)
        tex_soar.setText(verses!![index!!])
        requestAudioFocus()
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        findViewById<ImageView>(R.id.pforward).setOnClickListener{
            playNext()
        }
        findViewById<ImageView>(R.id.ppack).setOnClickListener{
            playPrevious()
        }
        // This drives auto-advance: each finished clip calls playNext(), which moves to the next
        // index.
        sound!!.setOnCompletionListener{
            playNext()
        }
        // Restarts from the first spinner's choice like playRange, but without the scale animation
        // or the end-spinner check.
        findViewById<ImageView>(R.id.replayy).setOnClickListener{
            findViewById<ImageView>(R.id.replayy).visibility=View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            // The first spinner is 1-based, and subtracting two then adding one back gives
            // first-1. For example, "3" selects clips[2], the third clip.
            index = (findViewById<Spinner>(R.id.sp_first)).selectedItem.toString().toInt()-1-1
            index = index!! + 1
            val tex_soar = findViewById<TextView>(R.id.tex_soar)
            tex_soar.setText(verses!![index!!])

            val resources = resources
            var assetFileDescriptor: AssetFileDescriptor? = null
            assetFileDescriptor = resources.openRawResourceFd(clips[index!!])
            val length = assetFileDescriptor!!.getDeclaredLength()
            sound!!.reset()
            sound!!.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), length)
            sound!!.prepare()

            sound!!.start()
            assetFileDescriptor.close()
            }
    }

    /**
     * Called by the pforward button and by the completion listener. It either ends the range at
     * the end-spinner number or moves to index+1 and plays that clip.
     */
    fun playNext(){
        // Stopping first leaves the player in a state where both the prepare in the end branch and
        // the reset below are valid.
        sound!!.stop()
        val play_button = findViewById<ImageView>(R.id.pplay)
        play_button.setBackgroundResource(R.drawable.ppause)
        playing = true
        // Grows tex_soar from its center, from zero size to full, over 600 ms, overshooting
        // slightly before settling.
        val scale1 = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        scale1.duration = 600
        scale1.interpolator = OvershootInterpolator()
        findViewById<View>(R.id.tex_soar).startAnimation(scale1)
        try {
            var number= index!! + 1
            val endSpinner = findViewById<Spinner>(R.id.sp_end)
            // index is 0-based but the end spinner shows 1-based numbers. With end "5" the match
            // comes when index 4, the fifth clip, has been heard in full. It is prepared again for
            // play() and the replay button appears.
            if(number == endSpinner.selectedItem.toString().toInt())
            {
                sound!!.prepare()
                playing = false
                play_button.setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
                return
            }
            index = index!! + 1
            val tex_soar = findViewById<TextView>(R.id.tex_soar)
            tex_soar.setText(verses!![index!!])

            // Steps for loading a clip: reset returns the player to idle, which setDataSource
            // needs; the descriptor's offset and declared length pick the clip out of the packaged
            // file; and prepare must finish before start.
            val resources = resources
            var assetFileDescriptor: AssetFileDescriptor? = null
            assetFileDescriptor = resources.openRawResourceFd(clips[index!!])
            val length = assetFileDescriptor!!.getDeclaredLength()
            sound!!.reset()
            sound!!.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), length)
            sound!!.prepare()

            sound!!.start()
            assetFileDescriptor.close()

        }
        catch (e: Exception) {
            // Reached when index+1 runs past the arrays. For example, at index 24 with end "10"
            // the match never comes, index becomes 25, and the lookup throws before reset. The
            // player stopped above is prepared so play() can start it again.
            sound!!.prepare()
            playing = false
            play_button.setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }

    }


    /**
     * Steps index back by one and plays that clip, with no end-spinner check. From index 0 the
     * lookup of verses at -1 throws, and the catch replays clip 0.
     */
    fun playPrevious(){
        findViewById<ImageView>(R.id.replayy).visibility=View.GONE
        sound!!.stop()
        val play_button = findViewById<ImageView>(R.id.pplay)
        play_button.setBackgroundResource(R.drawable.ppause)
        playing = true
        val scale1 = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        scale1.duration = 600
        scale1.interpolator = OvershootInterpolator()
        findViewById<View>(R.id.tex_soar).startAnimation(scale1)


        try {
            index = index!! - 1
            val tex_soar = findViewById<TextView>(R.id.tex_soar)
            tex_soar.setText(verses!![index!!])

            val resources = resources
            var assetFileDescriptor: AssetFileDescriptor? = null
            assetFileDescriptor = resources.openRawResourceFd(clips[index!!])
            val length = assetFileDescriptor!!.getDeclaredLength()
            sound!!.reset()
            sound!!.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), length)
            sound!!.prepare()

            sound!!.start()
            assetFileDescriptor.close()
        } catch (e: Exception) {
            // Recovery restarts the run at index 0, with the same reset, load, prepare and start
            // steps as the try block.
            sound!!.stop()
            index = 0
            val tex_soar = findViewById<TextView>(R.id.tex_soar)
            tex_soar.setText(verses!![index!!])

            val resources = resources
            var assetFileDescriptor: AssetFileDescriptor? = null
            assetFileDescriptor = resources.openRawResourceFd(clips[index!!])
            val length = assetFileDescriptor!!.getDeclaredLength()
            sound!!.reset()
            sound!!.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), length)
            sound!!.prepare()

            sound!!.start()
            assetFileDescriptor.close()
        }
    }

    /**
     * Loads a default request into the interstitial; called once in onCreate and again after each
     * ad closes.
     */
    private fun requestNewInterstitial() {
        val adRequest: AdRequest?
        adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }



    /**
     * GAIN sets full volume only when the player is not currently playing. LOSS stops and releases
     * the player, a transient loss pauses it, and a duckable loss drops it to 0.1 volume. The
     * playing flag and the pplay icon are left untouched.
     */
    override fun onAudioFocusChange(focusChange: Int) {

        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> if (this.sound!! != null && !this.sound!!.isPlaying) {
                sound!!
                    .setVolume(1.0f, 1.0f)
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (this.sound!!.isPlaying) this.sound!!.stop()
                this.sound!!.release()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (this.sound!!.isPlaying) this.sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (this.sound!!.isPlaying) this.sound!!
                .setVolume(0.1f, 0.1f)
        }
    }

    /**
     * Asks for permanent focus on the music stream, with this activity as listener, and reports
     * whether the request was granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val focusResult = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        return focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Releases the focus requested above; both callers ignore the returned result.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(
            this
        )

    }

    /**
     * Called only from img_shose. It starts the clip chosen in the first spinner, then checks the
     * end spinner once.
     */
    fun playRange(){
        sound!!.stop()
        val play_button = findViewById<ImageView>(R.id.pplay)
        play_button.setBackgroundResource(R.drawable.ppause)
        playing = true
        val scale1 = ScaleAnimation(
            0f, 1f, 0f,
            1f, Animation.RELATIVE_TO_SELF, .5f,
            Animation.RELATIVE_TO_SELF, .5f
        )
        scale1.duration = 600
        scale1.interpolator = OvershootInterpolator()
        findViewById<View>(R.id.tex_soar).startAnimation(scale1)
        val spinner = findViewById<Spinner>(R.id.sp_first)
        index = spinner.selectedItem.toString().toInt()

        try {
            // Subtracting two and adding one gives first-1, the zero-based index; choosing "3"
            // plays clips[2].
            index = index!! -1-1 + 1
            val tex_soar =
                findViewById<TextView>(R.id.tex_soar)
            tex_soar.setText(verses!![index!!])

            val resources = resources
            var assetFileDescriptor: AssetFileDescriptor? = null
            assetFileDescriptor = resources.openRawResourceFd(clips[index!!])
            val length = assetFileDescriptor!!.getDeclaredLength()
            sound!!.reset()
            sound!!.setDataSource(
                assetFileDescriptor.getFileDescriptor(),
                assetFileDescriptor.getStartOffset(),
                length
            )
            sound!!.prepare()

            sound!!.start()
            assetFileDescriptor.close()

            var current= index!!
            val endSpinner = findViewById<Spinner>(R.id.sp_end)
            // When this matches, the clip that just started is stopped and prepared again, and the
            // play icon and replay button are shown.
            if(current == endSpinner.selectedItem.toString().toInt())
            {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                play_button.setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
            }
        } catch (e: Exception) {
            // On any failure only the replay button is shown; playing and the pause icon set above
            // stay as they are.
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }

    }


    fun play(view: View) {
        // playing true means audio is playing, so pause it and show the play icon.
        if (playing) {
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        // The flip comes after the branch, so the next tap takes the other path.
        playing=!playing

    }



    fun looop(view: View) {
        // looping is this button's own flag. This branch makes completion restart the current
        // clip instead of advancing.
        if (!looping) {

            // Wobbles the loop button. A repeatCount of 10 means 11 runs of 100 ms, about 1.1
            // seconds of rotation in all.
            val anim = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f
            )
            anim.repeatCount = 10
            anim.duration = 100
            anim.start()


            // After a clip completes, start() plays the same clip again from its beginning, and
            // the icon is set back to pause.
            sound!!.setOnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }

            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {


            val anim = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f
            )
            anim.repeatCount = 10
            anim.duration = 100
            anim.start()


            // Restores the auto-advance listener that onCreate installed.
            sound!!.setOnCompletionListener {
                playNext()
            }

            Toast.makeText(
                this,
                "ايقاف التكرار والتشغيل التلقائى",
                Toast.LENGTH_SHORT
            ).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping


    }

    /**
     * Abandons focus in every case. The interstitial is shown only when audio was playing at the
     * moment of the press and an ad has finished loading; either way the activity finishes.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            //start ads
            if (mInterstitialAd.isLoaded() ) {
                mInterstitialAd.show()
            }
            //end ads
            finish()
        }
        else {
            finish()
        }

    }

    /**
     * Focus is abandoned and the player released here. sound still references the released player
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

}
