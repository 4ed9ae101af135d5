/*
 * Plays a fixed sequence of 26 audio clips and shows the string at the same position from
 * R.array.s28 while each clip plays. The user can step forward and back, pause, repeat one clip or
 * play a chosen range. onCreate wires the views, starts clip 0 and sets the completion listener
 * that chains clips through playNext(). playNext, playPrevious, playRange and the replay button
 * all move the shared index and reload the single MediaPlayer held in sound, and the range comes
 * from two spinners whose 1-based numbers are compared with that 0-based index. Audio focus is
 * requested before playback starts and abandoned on back and on destroy, and an interstitial ad is
 * kept loading and is shown when leaving during playback.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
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
 * The activity is its own focus listener, so requestAudioFocus() and removeAudioFocus() both pass
 * this to AudioManager.
 */
public class S12 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Loaded through requestNewInterstitial() at creation and again each time an ad closes;
     * onBackPressed shows it only once isLoaded is true.
     */
    lateinit var mInterstitialAd: InterstitialAd

    var s:Int = 0
    /**
     * Zero-based position into clips and verses; it is null only until onCreate sets it to 0, and
     * playNext, playPrevious, playRange and the replay button move it.
     */
    var index: Int? = null

    /**
     * 26 clips, index-aligned with verses and with the numbers 1 to 26 in both spinners: spinner
     * number n maps to clips[n - 1].
     */
    var clips = arrayOf<Int>(
        R.raw.s281, R.raw.s282, R.raw.s283, R.raw.s284, R.raw.s285, R.raw.s286, R.raw.s287, R.raw.s288, R.raw.s289,
        R.raw.s2810, R.raw.s2811, R.raw.s2812, R.raw.s2813, R.raw.s2814, R.raw.s2815, R.raw.s2816, R.raw.s2817,
        R.raw.s2818, R.raw.s2819, R.raw.s2820, R.raw.s2821, R.raw.s2822, R.raw.s2823, R.raw.s2824, R.raw.s2825, R.raw.s2826
    )


    /**
     * Filled from R.array.s28 in onCreate; verses!![i] is read for the same i as clips[i], so
     * showing the last clips needs at least 26 entries.
     */
    var verses: Array<String>? = null
    /**
     * The one player reused for every clip; each move resets it and loads a new data source rather
     * than creating another player.
     */
    var sound: MediaPlayer? = null
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    internal lateinit var pulse: Animation

    /**
     * True while audio is meant to be playing; it starts true because onCreate begins playback,
     * and it decides whether play() pauses or resumes.
     */
    var playing: Boolean = true
    /**
     * Starts false to match the playNext completion listener set in onCreate; looop() flips it
     * together with that listener.
     */
    var looping = false
    /**
     * Assigned in requestAudioFocus(), not by the local val of the same name in onCreate, so
     * removeAudioFocus() depends on requestAudioFocus() having run first.
     */
    lateinit var audioManager: AudioManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        /*************** native ads start ******************/
        AdmobAds.loadNativeAds(this, null)
        /********************* native ad end **********************/

        var firstNumbers: Array<String> = arrayOf(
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
            "25",
            "26"
        )
        // sp_first lists 1 to 26 ascending; playRange and the replay button read its selectedItem
        // and turn it into a zero-based index.
        var sp: Spinner = findViewById(R.id.sp_first)
        var firstAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, firstNumbers)
        sp.adapter = firstAdapter

        // sp_end lists the same numbers descending, so its default first position selects 26, the
        // last clip.
        var endNumbers: Array<String> = arrayOf(
            "26",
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
        var sp2: Spinner = findViewById(R.id.sp_end)
        var endAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, endNumbers)
        sp2.adapter = endAdapter


        var ll_listen: LinearLayout = findViewById(R.id.ll_listen)
        // Setting a listener makes the panel clickable, so taps on it are consumed instead of
        // reaching views behind it.
        ll_listen.setOnClickListener({

        })
        var shose_a: LinearLayout = findViewById(R.id.shose_a)
        // Opens the range panel; img_close_shose hides it again without touching playback.
        shose_a.setOnClickListener({
            var ll_listen: LinearLayout = findViewById(R.id.ll_listen)
            ll_listen.visibility = View.VISIBLE
        })

        var img_close_shose: ImageView = findViewById(R.id.img_close_shose)
        var img_shose: ImageView = findViewById(R.id.img_shose)
        img_close_shose.setOnClickListener({
            var ll_listen: LinearLayout = findViewById(R.id.ll_listen)
            ll_listen.visibility = View.GONE
        })
        img_shose.setOnClickListener({
            // Current playback is stopped before playRange() starts again from the first spinner's
            // choice.
            sound!!.stop()
            var ll_listen: LinearLayout = findViewById(R.id.ll_listen)
            ll_listen.visibility = View.GONE
            var replayy: ImageView = findViewById(R.id.replayy)
            replayy.visibility = View.GONE
            playRange()
        })

        //أنيميشن مثناي
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        img_shose.setAnimation(pulse)


        /*************** interestial ads start ******************/

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // Requests the next interstitial as soon as one is dismissed, so each shown ad is followed
        // by a fresh load.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        /********************* interestial ad end **********************/


        nameFont = Typeface.createFromAsset(getAssets(), "font/ar.ttf")
        val s_name: TextView = findViewById(R.id.s_name)
        s_name!!.setTypeface(nameFont)
        s_name.setText("الغاشية")
        textFont = Typeface.createFromAsset(getAssets(), "font/qww.ttf")
        val tex_shose: TextView = findViewById(R.id.tex_shose)
        tex_shose!!.setTypeface(textFont)
        val tex_listen: TextView = findViewById(R.id.tex_listen)
        tex_listen!!.setTypeface(textFont)
        val tex_end: TextView = findViewById(R.id.tex_end)
        tex_end!!.setTypeface(textFont)
        val tex_first: TextView = findViewById(R.id.tex_first)
        tex_first!!.setTypeface(textFont)

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Playback always opens on the first clip, whatever the spinners hold.
        index = 0
        verses = getResources().getStringArray(R.array.s28)

        var tex_soar: TextView = findViewById(R.id.tex_soar)
        tex_soar.setText(verses!![index!!])
        // Focus is requested before the first start(); the Boolean result is not checked, so
        // playback starts either way.
        requestAudioFocus()
        // MediaPlayer.create returns an already prepared player, so start() follows directly,
        // unlike the reset, setDataSource, prepare sequence used for later clips.
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        //start onclick next
        val pforward: ImageView = findViewById(R.id.pforward)
        pforward.setOnClickListener({ v ->
            playNext()
        })
        //start onclick previous
        val ppack: ImageView = findViewById(R.id.ppack)
        ppack.setOnClickListener({ v ->
            playPrevious()
        })
        // Auto-advance: each finished clip starts the next through playNext(). looop() replaces this
        // listener.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                playNext()
            }
        })

        // Shown at the end of a range or after a failed load; restarting sets the pause icon and
        // playing before loading so play() stays in step.
        findViewById<ImageView>(R.id.replayy).setOnClickListener(View.OnClickListener {
            var replayy: ImageView = findViewById(R.id.replayy)
            replayy.visibility = View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            val firstSpinner = findViewById<Spinner>(R.id.sp_first)
            var chosen = firstSpinner.selectedItem.toString()
            // Same 1-based to 0-based step as in playRange: replay restarts at the chosen first
            // clip.
            index = chosen.toInt() - 2 + 1


            // Play the MP3 again...
            tex_soar.setText(verses!![index!!])
            var afd: AssetFileDescriptor? = null
            // openRawResourceFd gives the clip's offset and length inside the packaged file, which
            // setDataSource needs to read just that slice of the descriptor.
            afd = resources.openRawResourceFd(clips[index!!])
            // reset() returns the player to its idle state, the only state in which setDataSource
            // is accepted, whether it was stopped, completed or prepared.
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()


        })

    }

    /**
     * Advances to the next clip unless the current one is the chosen end; the forward button and
     * the default completion listener both call it, and the scale animation pops the text in from
     * zero size over 600 ms with an overshoot.
     */
    fun playNext() {
        sound!!.stop()
        val play: ImageView = findViewById(R.id.pplay)
        play.setBackgroundResource(R.drawable.ppause)
        playing = true

        val text = findViewById<TextView>(R.id.tex_soar)
        val animate = ScaleAnimation(
            0f,
            1f,  // Start and end values for the X axis scaling
            0f,
            1f,  // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF,
            0.5f,  // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF,
            0.5f
        )  // Pivot point of Y scaling
        animate.duration = 600
        animate.interpolator = OvershootInterpolator()
        text.startAnimation(animate)

        try {
            val index2 = index
            val endSpinner = findViewById<Spinner>(R.id.sp_end)
            val end = Integer.parseInt(endSpinner.selectedItem.toString())

            // index is zero-based while the end spinner holds 1-based numbers, so with "5" chosen
            // the check matches once index 4 has played; that clip is prepared again for play()
            // and replay is offered.
            if (index2 != null && index2 + 1 == end) {
                sound!!.prepare()
                // With playing false, the next play() call resumes rather than pauses, and the
                // play icon shows that.
                playing = false
                play.setBackgroundResource(R.drawable.pplay)
                var replayy: ImageView = findViewById(R.id.replayy)
                replayy.visibility = View.VISIBLE
                return
            }
            // When the end number lies below the current position the check never matches, so
            // index climbs past 25; at 26 the verses or clips lookup throws and the catch below
            // stops with the replay button, leaving index at 26.
            index = index!! + 1
            var tex_soar: TextView = findViewById(R.id.tex_soar)
            tex_soar.setText(verses!![index!!])

            var afd: AssetFileDescriptor? = null
            afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()

        }catch (e:Exception){
            // stop() already ran at the top, so prepare() is needed before play() can start this
            // player again.
            sound!!.prepare()
            playing = false
            play.setBackgroundResource(R.drawable.pplay)
            var replayy: ImageView = findViewById(R.id.replayy)
            replayy.visibility = View.VISIBLE
        }
    }

    /**
     * Steps back one clip with no range check; from index 0 the step gives -1, the lookup throws,
     * and the catch reloads clip 0, so going back at the start restarts the first clip.
     */
    fun playPrevious() {
        var replayy: ImageView = findViewById(R.id.replayy)
        replayy.visibility = View.GONE

        sound!!.stop()
        val play: ImageView = findViewById(R.id.pplay)
        play.setBackgroundResource(R.drawable.ppause)
        playing = true

        val text = findViewById<TextView>(R.id.tex_soar)
        val animate = ScaleAnimation(
            0f,
            1f,  // Start and end values for the X axis scaling
            0f,
            1f,  // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF,
            0.5f,  // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF,
            0.5f
        )  // Pivot point of Y scaling
        animate.duration = 600
        animate.interpolator = OvershootInterpolator()
        text.startAnimation(animate)


        try {

            index = index!! - 1


            var tex_soar: TextView = findViewById(R.id.tex_soar)
            tex_soar.setText(verses!![index!!])
            var afd: AssetFileDescriptor? = null
            afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            sound!!.stop()
            index = 0
            var tex_soar: TextView = findViewById(R.id.tex_soar)
            tex_soar.setText(verses!![index!!])

            var afd: AssetFileDescriptor? = null
            afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }
    }

    /**
     * Full loss stops and releases the player, transient loss pauses, a duckable loss drops volume
     * to 10 percent, and regaining focus restores full volume only when nothing is playing.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (!sound!!.isPlaying()) sound!!.setVolume(1.0f, 1.0f)
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying()) sound!!.stop()
                sound!!.release()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying()) sound!!.pause()

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying()) sound!!.setVolume(
                0.1f,
                0.1f
            )
        }
    }

    /**
     * Asks for lasting focus on the music stream and reports whether it was granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val result = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true
        }
        return false
    }

    /**
     * Reports whether giving up focus succeeded; onBackPressed and onDestroy both call it.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }

    /**
     * Starts playback at the clip chosen in sp_first; the first assignment of index is overwritten
     * inside the try.
     */
    fun playRange() {
        sound!!.stop()
        val play: ImageView = findViewById(R.id.pplay)
        play.setBackgroundResource(R.drawable.ppause)
        playing = true

        val text = findViewById<TextView>(R.id.tex_soar)
        val animate = ScaleAnimation(
            0f,
            1f,  // Start and end values for the X axis scaling
            0f,
            1f,  // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF,
            0.5f,  // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF,
            0.5f
        )  // Pivot point of Y scaling
        animate.duration = 600
        animate.interpolator = OvershootInterpolator()
        text.startAnimation(animate)


        val firstSpinner = findViewById<Spinner>(R.id.sp_first)
        val chosen = firstSpinner.selectedItem.toString()
        val first = chosen.toInt()
        index = first

        try {


            // first - 2 + 1 equals first - 1: choosing 3 gives index 2, the third clip.
            index = first - 2 + 1
            var tex_soar: TextView = findViewById(R.id.tex_soar)
            tex_soar.setText(verses!![index!!])
            var afd: AssetFileDescriptor? = null
            afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()

            val index2 = index
            val endSpinner = findViewById<Spinner>(R.id.sp_end)
            val end = Integer.parseInt(endSpinner.selectedItem.toString())

            // Here the zero-based index is compared with the 1-based end directly, so it matches
            // only when end is one less than first: first 4 and end 3 give index 3 == 3, and
            // playback stops at once, prepared for play().
            if (index2 != null && index2 == end) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                play.setBackgroundResource(R.drawable.pplay)
                var replayy: ImageView = findViewById(R.id.replayy)
                replayy.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // A failed lookup or load leaves the player as it was and only offers replay.
            var replayy: ImageView = findViewById(R.id.replayy)
            replayy.visibility = View.VISIBLE
        }
    }

    /**
     * pause() keeps the position, so start() in the else branch resumes there; after a range end,
     * playNext has prepared the player, so start() plays that clip from its beginning.
     */
    fun play(view: View) {
        // playing true means audio is playing: pause and show the play icon; otherwise resume and show
        // pause.
        if (playing) {
            sound!!.pause()
            val play1 = findViewById<ImageView>(R.id.pplay)
            play1.setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            val play1 = findViewById<ImageView>(R.id.pplay)
            play1.setBackgroundResource(R.drawable.ppause)
        }
        // looop() keeps its own flag, looping.
        playing = !playing
    }

    /**
     * Toggles between repeating the current clip and auto-advancing by swapping the completion
     * listener; both branches play the same wobble on the icon and differ only in listener, toast
     * and icon.
     */
    fun looop(view: View) {
        if (!looping) {
            val looop = findViewById<ImageView>(R.id.looop)
            // Rotation keyframes of 5, 5, 5, -5 and 0 degrees over 100 ms, repeated 10 more times,
            // about 1.1 s in all.
            val rotate = ObjectAnimator.ofFloat(looop, "rotation", 5f, 5f, 5f, -5f, 0f)
            rotate.repeatCount = 10
            rotate.duration = 100
            rotate.start();

            sound!!.setOnCompletionListener({
                val play = findViewById<ImageView>(R.id.pplay)
                play.setBackgroundResource(R.drawable.ppause)
                // start() on a completed player begins again from the start, so the same clip
                // repeats until looping is switched off.
                sound!!.start()
            })

            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            val looop1 = findViewById<ImageView>(R.id.looop)
            looop1.setBackgroundResource(R.drawable.rep1)
        } else {
            val looop = findViewById<ImageView>(R.id.looop)
            val rotate = ObjectAnimator.ofFloat(looop, "rotation", 5f, 5f, 5f, -5f, 0f)
            rotate.repeatCount = 10
            rotate.duration = 100
            rotate.start();

            sound!!.setOnCompletionListener({
                // Restores the chaining behaviour installed in onCreate.
                playNext()
            })

            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            val looop1 = findViewById<ImageView>(R.id.looop)
            looop1.setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    /**
     * Focus is abandoned first; the interstitial is shown only if audio was playing and an ad is
     * loaded, and the activity finishes in both branches.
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
        // Focus is given up before the player is released, so no focus callback reaches the player
        // after this point through this listener.
        sound!!.release()
    }

    /**
     * Each load uses a new AdRequest built with default settings.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }
}
