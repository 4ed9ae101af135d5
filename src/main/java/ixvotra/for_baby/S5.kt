/*
 * Plays a numbered series of audio clips and shows the matching text line for each, inside a
 * full-screen activity. onCreate loads the texts from a string array, starts the first clip and
 * wires the buttons to playNext, playPrevious, playRange and the replay handler. All of these
 * share one MediaPlayer and the index field. Each routine resets the player, opens the raw
 * resource at clips[index], prepares and starts it, then closes the descriptor. The completion
 * listener advances through playNext until the end spinner's value is reached, and looop swaps
 * that listener for one that restarts the same clip.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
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
 * Implements OnAudioFocusChangeListener so that requestAudioFocus can pass this activity to the
 * AudioManager, which then calls onAudioFocusChange when focus changes.
 */
class S5 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {

    /**
     * Tracks whether the button shows pause. play() flips it, and playNext, playPrevious,
     * playRange and the replay handler set it to true when they start a clip.
     */
    var playing: Boolean = true
    /**
     * Toggled by looop(). It is true while the completion listener restarts the current clip
     * instead of advancing.
     */
    var looping = false
    /**
     * One player is reused for every clip through reset and setDataSource. It is created in
     * onCreate, so every handler dereferences it with !! and needs onCreate to have run first.
     */
    var sound: MediaPlayer? = null
    /**
     * Zero-based position shared by verses and clips. The spinner labels start at 1, so label n
     * maps to index n - 1.
     */
    var index: Int?=null
    /**
     * Read with the same index as clips, so entry i is shown while clip i plays.
     */
    var verses: Array<String>? = null
    // for music
    var clips: Array<Int> = arrayOf(R.raw.s351, R.raw.s352, R.raw.s353, R.raw.s354, R.raw.s355,R.raw.s356, R.raw.s357, R.raw.s358, R.raw.s359, R.raw.s3510, R.raw.s3511,R.raw.s3512,
            R.raw.s3513,R.raw.s3514,R.raw.s3515,R.raw.s3516,R.raw.s3517,R.raw.s3518,R.raw.s3519,R.raw.s3520,R.raw.s3521,R.raw.s3522,R.raw.s3523,R.raw.s3524,R.raw.s3525,R.raw.s3526,R.raw.s3527,R.raw.s3528,R.raw.s3529)
    /**sound focus **/
    lateinit var audioManager: AudioManager
    /**
     * Loaded from assets in onCreate. nameFont styles the title, and textFont styles the four
     * caption views.
     */
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    /**
     * Created in onCreate. Its listener reloads it after each close, so onBackPressed can show an
     * ad that has already loaded.
     */
    lateinit var mInterstitialAd: InterstitialAd

    /**
     * Loaded from R.anim.animaa_one and attached to the img_shose button.
     */
    internal lateinit var pulse: Animation
    var s: Int = 0

    /**
     * Order matters here. verses and index are set before the first clip starts and before any
     * button can reach playNext, which reads both. The completion listener is attached after
     * start, and looop replaces it later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AdmobAds.loadNativeAds(this, null)


        val sp_first = findViewById<Spinner>(R.id.sp_first)
        // Labels 1 through 29 match the 29 entries of clips. Choosing label n starts playback at
        // index n - 1.
        val firstNumbers = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29")
        sp_first.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, firstNumbers)

        val sp_end = findViewById<Spinner>(R.id.sp_end)
        // Listed in descending order, so the first item, selected by default, is 29 and a new
        // range runs to the last clip.
        val endNumbers = arrayOf("29", "28", "27", "26", "25", "24", "23", "22", "21", "20", "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1")
        sp_end.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, endNumbers)

        // Setting a listener makes the panel clickable, so taps on it are consumed rather than
        // passing to the views beneath it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {

        }
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility=View.VISIBLE
        }
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility=View.GONE
        }
        // Starts a new range. It stops the current clip, hides the panel and the replay button,
        // and then playRange loads the clip for the sp_first selection.
        findViewById<ImageView>(R.id.img_shose).setOnClickListener {
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).visibility=View.GONE
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            playRange()
        }


        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)







        mInterstitialAd = InterstitialAd(this)
        // set the ad unit ID
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // Load a new ad once the shown one is closed
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")

        findViewById<TextView>(R.id.s_name).typeface = this.nameFont
        findViewById<TextView>(R.id.s_name).text = "التكوير"
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface = this.textFont
        findViewById<TextView>(R.id.tex_listen).typeface = this.textFont
        findViewById<TextView>(R.id.tex_end).typeface = this.textFont
        findViewById<TextView>(R.id.tex_first).typeface = this.textFont



        // get audioService
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Starting at 0 shows the first text and plays clips[0] as soon as the screen opens,
        // before any range is chosen.
        index=0
        //this to check about first word name and music of word
        verses = resources.getStringArray(R.array.s35)
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        // Focus is requested before start, but the returned result is not checked, so the clip
        // starts either way.
        requestAudioFocus()
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        // for next course of array words
        findViewById<ImageView>(R.id.pforward).setOnClickListener { playNext() }
        findViewById<ImageView>(R.id.ppack).setOnClickListener { playPrevious() }
        // Each finished clip calls playNext, which either loads the next clip or stops at the
        // sp_end limit.
        sound!!.setOnCompletionListener { playNext() }
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            // Converts the sp_first label to a zero-based index. For example, label 5 gives 5 - 2
            // + 1 = 4.
            index = ( findViewById<Spinner>(R.id.sp_first)).selectedItem.toString().toInt()-2 + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            // reset returns the stopped player to idle, which setDataSource needs. The
            // descriptor's offset and length select just this clip inside the packaged resource
            // file.
            val afd = this@S5.resources.openRawResourceFd(clips[index!!] )
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }

    }


    /**
     * Advances one clip or ends the range. A stopped MediaPlayer must be prepared again before
     * start, so the end branch and the catch both call prepare and show the play icon, letting
     * play() restart it.
     */
    fun playNext() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true


        // Scales the text from nothing to full size around its centre over 600 ms. The overshoot
        // interpolator briefly passes full size before settling.
        val animation1 = ScaleAnimation(0f, 1f,0f,1f, Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f)
        animation1.duration = 600
        animation1.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(animation1)


        try {

            // The 0-based index is compared with the 1-based sp_end label. With end "10", playback
            // stops once index 9, the tenth entry, is done; it is prepared again for play().
            if (index!! + 1 == ( findViewById<Spinner>(R.id.sp_end)).selectedItem.toString().toInt()) {
                    sound!!.prepare()
                    playing = false
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                    findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                    return
            }
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = this@S5.resources.openRawResourceFd(clips[index!!] )
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()

        } catch (ex: Exception) {
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }

    }

    /**
     * Steps back one clip. At index 0 the decrement gives -1, so the array read throws and the
     * catch sets index to 0 and plays clips[0] again.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val animation1 = ScaleAnimation(0f, 1f,0f,1f, Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f)
        animation1.duration = 600
        animation1.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(animation1)


        try {

            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = this@S5.resources.openRawResourceFd(clips[index!!] )
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()


        } catch (ex: Exception) {

            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = this@S5.resources.openRawResourceFd(clips[index!!] )
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }

    }

    /**
     * Full loss stops and releases the player. A transient loss pauses it, and a duckable loss
     * drops the volume to 0.1 on both channels. Gain sets the volume back to 1.0 only when the
     * player is not playing.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> if (sound!! != null) if (!sound!!.isPlaying) sound!!.setVolume(1.0f, 1.0f)
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) sound!!.stop()

                sound!!.release()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying) sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
        }

    }

    /**
     * Registers this activity for STREAM_MUSIC focus and stores the AudioManager that
     * removeAudioFocus uses. It returns true only when focus is granted.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private fun removeAudioFocus(): Boolean {
        // Needs requestAudioFocus to have run first, because audioManager is a lateinit assigned
        // there.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }


    // Plays from the item chosen in sp_first
    @SuppressLint("ResourceAsColor")
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val animation1 = ScaleAnimation(0f, 1f,0f,1f, Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f)
        animation1.duration = 600
        animation1.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(animation1)

         // Reads the label, for example "1", which the step below turns into index 0.
         index = ( findViewById<Spinner>(R.id.sp_first)).selectedItem.toString().toInt()
        try {


            index = index!! -2 + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = this@S5.resources.openRawResourceFd(clips[index!!] )
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()

            // Compares the zero-based index with the end label. With start 10 and end 9, the index
            // is 9, so the clip just started is stopped and re-prepared.
            if (index == ( findViewById<Spinner>(R.id.sp_end)).selectedItem.toString().toInt()) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }

        } catch (ex: Exception) {
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }

    }


    ///////////////////////////////////////////////////


    fun play(view: View) {

        // playing is true while a clip plays; looop() keeps its own flag, looping.
        if (playing)
        {
            // pause keeps the position, so the start call below resumes from the same point. After
            // a range ends, playNext has already prepared the player, so start works there too.
            sound!!.pause()//stop play

            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        }
        else
        {
            sound!!.start()//start play

            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        playing = !playing
    }


    @SuppressLint("ShowToast")
    fun looop(view: View) {
        if (!looping) {
            // Wobbles the loop icon. A repeatCount of 10 means 11 runs of 100 ms each, about 1.1
            // seconds in all.
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            // In loop mode the same clip restarts on completion. The other branch puts back
            // auto-advance through playNext().
            sound!!.setOnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            sound!!.setOnCompletionListener { playNext() }
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)

        }
        // Flipped after the listener swap, so the branch taken matches the mode that was active
        // before this tap.
        looping = !looping
    }
    /**
     * Focus is abandoned first. The ad shows only when a clip was playing and the ad has loaded.
     * The activity finishes in both branches.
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
     * Releases the player after abandoning focus. A released MediaPlayer cannot be used again, so
     * no handler may touch sound after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    /**
     * Builds a default request. It is called once from onCreate and again from onAdClosed after
     * each ad is dismissed.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()
                .build()

        mInterstitialAd.loadAd(adRequest)
    }

}
