/*
 * Plays a fixed list of numbered audio clips one at a time and shows the matching text string from
 * a string array for each. onCreate builds the screen, loads the strings, and creates and starts
 * clip 0 on a single MediaPlayer. playNext, playPrevious, playRange and the replay button all
 * reuse that player: they reset it, load a raw resource through its file descriptor, prepare it
 * and start it. They share three pieces of state: index, the zero-based position into clips and
 * verses; playing, which drives the play/pause icon; and looping, which decides what happens when
 * a clip ends. The activity also listens for audio focus changes on the same player and keeps an
 * interstitial ad loaded, which may be shown on back press.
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

class S25 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Loaded in onCreate and attached to the range-play button; as a lateinit it must not be read
     * before onCreate.
     */
    internal lateinit var pulse: Animation
    /**
     * The one player every method shares; it stays null until onCreate creates it, and every use
     * goes through !!, so calling any method earlier throws.
     */
    var sound: MediaPlayer? = null
    var s: Int = 0
    /**
     * True while the icon shows pause; clip-changing methods set it true, and reaching a range end
     * sets it false.
     */
    var playing = true
    /**
     * False means a finished clip advances through playNext; looop() swaps the completion listener
     * and then flips this flag.
     */
    var looping = false
    /**
     * Zero-based position into both clips and verses, so 0 is the spinner entry "1".
     */
    var index: Int? = null
    /**
     * Holds 11 clips, matching the 1 to 11 spinner entries; verses must have at least as many
     * items.
     */
    var clips = arrayOf(R.raw.s15_1, R.raw.s15_2, R.raw.s15_3, R.raw.s15_4, R.raw.s15_5, R.raw.s15_6, R.raw.s15_7,
        R.raw.s15_8, R.raw.s15_9, R.raw.s15_10, R.raw.s15_11)
    /**
     * Assigned only in requestAudioFocus, so removeAudioFocus works only after a request has run.
     */
    lateinit var audioManager: AudioManager
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    /**
     * Filled from R.array.s15 in onCreate and read with !! wherever a clip changes.
     */
    var verses: Array<String>? = null
    lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leaves orientation to the device; the next lines remove the status bar by setting the
        // fullscreen window flag.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        AdmobAds.loadNativeAds(
            this,
            null
        )//Native Ads
        // Start choices run from 1 up to 11; the spinner shows its first item at first, so the
        // default start is 1.
        val firstNumbers = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11")
        val firstSpinner = findViewById<Spinner>(R.id.sp_first)
        run {
            val firstAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)
            firstSpinner.adapter = firstAdapter
        }
        // End choices run from 11 down to 1, so the default end is 11 and an untouched range
        // covers every clip.
        val endNumbers = arrayOf("11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1")
        val endSpinner = findViewById<Spinner>(R.id.sp_end)
        run {
            val endAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
            endSpinner.adapter = endAdapter
        }
        // An empty listener still makes the panel clickable, so taps on it are consumed instead of
        // reaching views behind it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener(View.OnClickListener { })
        // Opens the range-picking panel; the close icon below hides it again.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(View.OnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility =
                View.VISIBLE
        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(View.OnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility =
                View.GONE
        })
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(View.OnClickListener {
            // Stops the current clip before playRange() restarts from the range the user picked.
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).visibility =
                View.GONE
            findViewById<ImageView>(R.id.replayy).visibility =
                View.GONE
            playRange()
        })
        // The animation is set on the view rather than started, so it runs when the view is next
        // drawn.
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).animation = pulse
        //Admob Ads
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // Loads a fresh ad each time one is closed, so a loaded ad can be ready for the next back
        // press.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
        //هنا يتم استدعاء الخط المخصص
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface = nameFont
        findViewById<TextView>(R.id.s_name).text = "القارعة"

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface = textFont
        findViewById<TextView>(R.id.tex_listen).typeface = textFont
        findViewById<TextView>(R.id.tex_end).typeface = textFont
        findViewById<TextView>(R.id.tex_first).typeface = textFont
        //---------------------التحكم فى الصوت
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0
        //البداية
        verses = resources.getStringArray(R.array.s15)
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        requestAudioFocus()
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        //الى الامام
        findViewById<ImageView>(R.id.pforward).setOnClickListener {
            playNext()
        }
        //الى الخلف
        findViewById<ImageView>(R.id.ppack).setOnClickListener {
            playPrevious()
        }
        // Auto-advance: each finished clip calls playNext, until looop() installs its own
        // listener.
        sound!!.setOnCompletionListener { playNext() }

        // Replays the picked range from its start without the scale animation and without checking
        // the end number; start "3" gives 3 - 2 + 1 = 2, the third clip.
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).visibility =
                View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            val firstSpinner = findViewById<Spinner>(R.id.sp_first)
            val selection = firstSpinner.selectedItem
            index = Integer.parseInt(selection.toString()) - 2 + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            // reset returns the player to its idle state, which setDataSource needs; the offset
            // and length pick the clip's bytes out of the resource file.
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }
    }

    //النقر على سهم الى الامام يتم تشغيل الصوت التالى في الترتيب
    fun playNext() {
        // Stopping first means a manual tap and an automatic completion both leave the player in
        // the same state before the checks below.
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Grows the text from zero to full size around its centre over 600 ms, overshooting
        // slightly, on every clip change.
        val scaleAnimation = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        // Any exception in this block ends up in the catch, including an index pushed past 10, the
        // last position in clips.
        try {
            val current = index
            val endSpinner = findViewById<Spinner>(R.id.sp_end)
            val selection = endSpinner.selectedItem
            val end = Integer.parseInt(selection.toString())
            // The zero-based index plus one is compared with the end-spinner number. With end
            // "5", the clip at index 4 is prepared again for play once it ends, and the replay
            // button appears.
            if (current != null && current + 1 == end) {
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility =
                    View.VISIBLE
                return
            }
            // Only reached when the end has not been hit, so index moves forward by exactly one
            // clip.
            index = index!! + 1
            //النص ليبت و الاسم العربي
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd1 = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd1.fileDescriptor, afd1.startOffset, afd1.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd1.close()
        }//الخروج الجبرى من التشغيل
        catch (e: Exception) {
            // Same stopped state as reaching the range end: the player is prepared again, the play
            // icon is shown and replay appears.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility =
                View.VISIBLE
        }

    }

    //النقر على سهم الى الخلف يتم التنقل الى ضبط تشغيل الكلمة السابقة
    fun playPrevious() {
        // Going back always hides the replay button, even when the range end had stopped playback.
        findViewById<ImageView>(R.id.replayy).visibility =
            View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            // From index 0 this gives -1, so verses[-1] throws and the catch starts over at clip
            // 0.
            index = index!! - 1
            //النص ليبت و الاسم العربي
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd1 = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd1.fileDescriptor, afd1.startOffset, afd1.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd1.close()
        }//الخروج الجبرى من التشغيل
        catch (e: Exception) {
            // The fallback loads clip 0 the same way; an exception thrown here is not caught.
            sound!!.stop()
            index = 0
            //النص ليبت و الاسم العربي
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd1 = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd1.fileDescriptor, afd1.startOffset, afd1.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd1.close()
        }
    }

    /**
     * Ducking drops the volume to 10 percent, a permanent loss stops and releases the player, and
     * a transient loss pauses it.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            //تقليل الصوت لو الصوت اشتغل فى الخلفية وتقليل شوية
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
            }
            //رفع درجة الصوت لو كنت شغاله والفرقة انتهت
            AudioManager.AUDIOFOCUS_GAIN -> {
                // The volume returns to full only when isPlaying is false, as this condition
                // reads.
                if (!sound!!.isPlaying) sound!!.setVolume(1.0f, 1.0f)
            }
            //ايقاف نهائي لو حد اخد التركيز من التطبيق فتروح انت تفتح تطبيق اخر مثلا
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()
            }
            //لو حد واخذ التركيز من التطبيق
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Only the player pauses here; playing and the play/pause icon are left unchanged.
                if (sound!!.isPlaying) sound!!.pause()
            }
        }
    }

    /**
     * Requests permanent focus for the music stream with this activity as the listener, and
     * returns true only if the request is granted.
     */
    private fun requestAudioFocus(): Boolean {
        //طلب خاص للتركيز على الصوت والمؤثرات الصوتية.
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val focusRequest = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
        )
        return focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Both callers ignore the result; after a back press it runs twice, once here and again from
     * onDestroy.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this)
    }

    //بداية جديدة
    fun playRange() {
        // Called only from the range-play button, which has already stopped the player; stopping
        // again leaves it in the same stopped state.
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        val firstSpinner = findViewById<Spinner>(R.id.sp_first)
        val selection = firstSpinner.selectedItem
        // Holds the raw spinner number here; the try block below turns it into a zero-based index.
        index = selection.toString().toInt()


        try {
            // Same conversion as the replay button: spinner value 1 to 11 becomes index 0 to 10
            // into clips and verses.
            index = index!!.toInt() - 2 + 1
            //النص ليبت و الاسم العربي
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd1 = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd1.fileDescriptor, afd1.startOffset, afd1.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd1.close()
            // The zero-based index is compared directly with the end number: start "5" with end
            // "4" gives 4 == 4, so the clip just started is stopped at once; with start and end
            // both "5", 4 != 5, so play goes on and playNext stops it when the clip ends.
            val current = index
            val endSpinner = findViewById<Spinner>(R.id.sp_end)
            val selection = endSpinner.selectedItem
            val end = Integer.parseInt(selection.toString())
            if (current == end) {
                sound!!.stop()
                // Preparing after stop lets play() start the same clip again.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility =
                    View.VISIBLE
            }
        }//الخروج الجبرى من التشغيل
        catch (e: Exception) {
            // Only the replay button is shown here; playing stays true from the start of this
            // method.
            findViewById<ImageView>(R.id.replayy).visibility =
                View.VISIBLE
        }

    }

    //نظام تشغيل وايقاف
    fun play(view: View) {
        // playing is true while a clip plays; looop() keeps its own flag, looping.
        if (playing) {
            // Toggles pause and resume on the shared player. After a range end, the clip has been
            // prepared again and playing is false, so this branch starts it from the beginning.
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        playing = !playing
    }
    //اعادة التشغيل
    fun looop(view: View) {
        if (!looping) {
            // Wobbles the loop icon through 5, 5, 5, -5 and 0 degrees in 100 ms; a repeatCount of
            // 10 makes 11 runs, about 1.1 s, in both branches.
            val objectAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop), "rotation",
                5.0f,
                5.0f,
                5.0f,
                -5.0f,
                0.0f
            )
            objectAnimator.repeatCount = 10
            objectAnimator.duration = 100
            objectAnimator.start()

            // In loop mode a finished clip starts again on the same player; this replaces the
            // auto-advance listener set in onCreate, so index stays where it is.
            sound!!.setOnCompletionListener {
                //عند انتهاء الصوت الاعادة وتغيير الصورة الى حالة التشغيل والاعادة مفعلة
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this@S25, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {
            val objectAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop), "rotation",
                5.0f,
                5.0f,
                5.0f,
                -5.0f,
                0.0f
            )
            objectAnimator.repeatCount = 10
            objectAnimator.duration = 100
            objectAnimator.start()
            // Outside loop mode, completion goes back to advancing through playNext().
            sound!!.setOnCompletionListener { playNext() }
            Toast.makeText(this@S25, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        // Flipped only after the listener has been swapped, so the next tap takes the other
        // branch.
        looping = !looping
    }

    /**
     * The ad can only appear when a clip was playing at the moment of the back press; the activity
     * finishes in either case, without calling super.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded) { // لعرض الاعلان البينى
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
        // Releases the shared player; sound must not be null by this point, or !! throws.
        sound!!.release()
    }

    /**
     * Builds a request with default settings; it is sent once from onCreate and again after every
     * closed ad.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }
}
