/*
 * Plays a sequence of 36 bundled audio recordings through one reused MediaPlayer, showing the
 * matching text line from a string resource array as each one plays. The shared index field picks
 * both the recording and the text. playNext, playPrevious, playRange and the replay button each
 * stop the player, move index, then reset it, load from a raw resource descriptor, prepare it and
 * start it. Two spinners bound a range: the completion listener keeps calling playNext until its
 * end check, or an out-of-range index, stops playback and shows the replay button. The playing
 * flag tracks the play/pause icon, looop swaps the completion listener, and audio focus changes
 * pause, duck or release the player.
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
 * Implements OnAudioFocusChangeListener so the activity can pass itself to requestAudioFocus and
 * abandonAudioFocus, with onAudioFocusChange acting on the sound field.
 */
class S7 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Assigned only inside requestAudioFocus, which onCreate calls. removeAudioFocus reads it, so
     * onBackPressed and onDestroy depend on that call having run first, or the lateinit access
     * throws.
     */
    lateinit var audioManager: AudioManager
    /**
     * Created once in onCreate for clips[0] and reused afterwards through reset and setDataSource.
     * Every method dereferences it with !!, so none of them may run before onCreate sets it.
     */
    var sound: MediaPlayer? = null
    lateinit var textFont: Typeface
    lateinit var nameFont: Typeface
    /**
     * Zero-based position into both verses and clips, so 0 is the recording listed as "1" in the
     * spinners. Stepping past either end briefly leaves it at -1 or 36, and the catch blocks in
     * playPrevious and playNext handle that.
     */
    var index: Int? = null
    lateinit var mInterstitialAd : InterstitialAd
    internal lateinit var pulse : Animation
    var s = 0
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)


        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AdmobAds.loadNativeAds(this, null)


        //spinner

        var numbers = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18"
                , "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36")
        // Each item string is parsed back with toInt when it is read, so every entry must stay a
        // plain integer.
        var adapter: ArrayAdapter<String> = ArrayAdapter(this, android.R.layout.simple_list_item_1, numbers)
        val spinner1 = findViewById<Spinner>(R.id.sp_first)
        spinner1.adapter = adapter

        // Listed in reverse so the end spinner starts on "36". index never goes past 35 inside
        // clips, so with this default the stop check never matches and playback runs until the
        // index runs off the arrays.
        numbers = arrayOf("36", "35", "34", "33", "32", "31", "30", "29", "28", "27", "26", "25", "24", "23", "22", "21", "20"
                , "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2"                 , "1")
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, numbers)
        val spinner2 = findViewById<Spinner>(R.id.sp_end)
        spinner2.adapter = adapter



        // Panel holding the range controls. shose_a shows it, and img_close_shose and img_shose
        // hide it.
        val ll_listen = findViewById<LinearLayout>(R.id.ll_listen)


        ll_listen.setOnClickListener { v ->
        }


        val shose_a = findViewById<LinearLayout>(R.id.shose_a)
        shose_a.setOnClickListener { v ->
            ll_listen.visibility = View.VISIBLE
        }

        val img_close_shose = findViewById<ImageView>(R.id.img_close_shose)
        img_close_shose.setOnClickListener { v ->
            ll_listen.visibility = View.GONE
        }


        val  img_shose =findViewById<ImageView>(R.id.img_shose)
        img_shose.setOnClickListener { v ->
            sound!!.stop()
            ll_listen.visibility = View.GONE
            val replayy = findViewById<ImageView>(R.id.replayy)
            replayy.visibility = View.GONE

            playRange()

        }

        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)

        img_shose.setAnimation(pulse)

        mInterstitialAd = InterstitialAd(this)

        // set the ad unit ID
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

        // Each dismissed interstitial triggers a fresh load, so a later back press can find
        // another one loaded.
        mInterstitialAd.adListener = object : AdListener() {

            override fun onAdClosed() {

                requestNewInterstitial()
            }
        }

        // First load. onBackPressed shows the ad only if isLoaded is already true, so a load that
        // has not finished means no ad is shown.
        requestNewInterstitial()

        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        val s_name    = findViewById<TextView>(R.id.s_name)
        s_name.typeface = nameFont
        s_name.text = "المطففين"
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        val tex_shose   = findViewById<TextView>(R.id.tex_shose)
        tex_shose.typeface = textFont
        val tex_listen  = findViewById<TextView>(R.id.tex_listen)
        tex_listen.typeface = textFont
        val tex_end = findViewById<TextView>(R.id.tex_end)
        tex_end.typeface = textFont
        val tex_first = findViewById<TextView>(R.id.tex_first)
        tex_first.typeface = textFont

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0
         // verses and clips are indexed together, so R.array.s33 needs an entry at every position
         // index can reach.
         verses  = resources.getStringArray(R.array.s33)
        val tex_soar  = findViewById<TextView>(R.id.tex_soar)
        tex_soar.text = verses!![index!!]
        // Also assigns the audioManager field. The returned Boolean is ignored, so playback starts
        // whether or not focus was granted.
        requestAudioFocus()
        // MediaPlayer.create returns an already prepared player, so start can follow directly.
        // Every later clip reuses this instance.
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()

        // code of forwar player
        findViewById<ImageView>(R.id.pforward).setOnClickListener { v ->
            playNext()
        }
        // code of backforward player
        findViewById<ImageView>(R.id.ppack).setOnClickListener { v ->
            playPrevious()
        }


        // code of forwar player  when finish auto
        sound!!.setOnCompletionListener {
            // Auto-advance: each finished clip calls playNext, which applies the end-spinner check
            // before moving on. looop can replace this listener.
            playNext()
        }



        val replay = findViewById<ImageView>(R.id.replayy)

        replay.setOnClickListener { v ->
            replay.visibility=View.GONE
            // Shows the pause icon and sets playing, so the next play() tap pauses rather than
            // starts.
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            val firstSpinner= findViewById<Spinner>(R.id.sp_first)
            // Same arithmetic as playRange: selecting "1" gives index 0, so replay restarts from the
            // first chosen verse without passing through the end-spinner check.
            val start= (firstSpinner.selectedItem.toString().toInt()-2)+1     // zero-based index of the first verse
            index=start
            tex_soar.text = verses!![index!!]
            // Unlike playRange, no end check runs here. The first stop check happens in playNext
            // when this clip completes.
            val afd = resources.openRawResourceFd(clips[index!!])
            // reset returns the stopped player to idle, which setDataSource requires. prepare is
            // synchronous, so start can follow at once.
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }
    }


    /**
     * Advances index by one and plays the next clip, unless the current clip is the last one the
     * end spinner allows. Worked range: start "3" and end "5" put index at 2 in playRange.
     * Completions then move it to 3 and 4, and at index 4 the check 4 + 1 == 5 holds, so
     * recordings 3 to 5 play. If the end number is lower than the start and playRange did not stop
     * at once, no check matches.
     */
    fun playNext() {
        // Stopped first so that, if the end check returns, the player is in the stopped state that
        // prepare in that branch needs.
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        // animation text
        val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        // end ani
        try {
            // code auto stop: the end spinner is one-based, so playback stops once the verse it
            // names is done, and that verse is prepared again for play
            val current =index
            val endSpinner= findViewById<Spinner>(R.id.sp_end)
            val end= endSpinner.selectedItem.toString().toInt()
            if (current != null && current + 1 == end) {
                // Re-prepares the current clip, already stopped above, so a later play() tap can
                // start it again without reloading it.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                val replay = findViewById<ImageView>(R.id.replayy)
                replay.visibility = View.VISIBLE
                return
            }



            index = index!!.plus(1)
            // verses is read before clips, so if R.array.s33 is shorter than clips, the
            // exception is raised here first.
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val descriptor = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength)
            sound!!.prepare()
            sound!!.start()
            // setDataSource has returned, so closing the descriptor no longer affects the loaded
            // clip.
            descriptor.close()

        } catch (e: Exception) {
            // Reached when index has moved past either array, for example left at 36 after 35, or
            // when a load step throws. The player is re-prepared and the replay button is offered.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            val replay = findViewById<ImageView>(R.id.replayy)
            replay.visibility = View.VISIBLE
        }

    }

    /**
     * Steps index back one and plays that clip. From the first clip, index becomes -1 and the
     * array read throws, so the catch restarts clip 0 instead. No end check runs here.
     */
    fun playPrevious() {

        var replay = findViewById<ImageView>(R.id.replayy)
        replay.visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // animation text
        val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            index = index!!.minus(1)
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val descriptor = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(descriptor.fileDescriptor, descriptor.startOffset,  descriptor.declaredLength )
            sound!!.prepare()
            sound!!.start()
            descriptor.close()
        } catch (e: Exception) {
            sound!!.stop()
            // Clamps to the first clip rather than wrapping to the last one.
            index=0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val descriptor = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength )
            sound!!.prepare()
            sound!!.start()
            descriptor.close()
        }

    }


    /**
     * Ducking lowers the volume to 0.1 while playing. A transient loss pauses, and a permanent
     * loss stops and releases the player. Regaining focus sets the volume back to 1.0, but only
     * when the player is not playing at that moment.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (sound!!.isPlaying) sound!!.pause()

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (!sound!!.isPlaying) sound!!.setVolume(1.0f, 1.0f)

            }
        } else {
            if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)


        }
    }


    /**
     * Uses the stream-type form of the focus request, with STREAM_MUSIC and a permanent
     * AUDIOFOCUS_GAIN. The result is true only for AUDIOFOCUS_REQUEST_GRANTED.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }


    /**
     * Abandons the focus held by this listener. onBackPressed and onDestroy both call it, so it
     * can run twice on exit.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }



    /**
     * Starts playback at the first spinner's number and checks the end spinner once before any
     * completion. Later stops come from the playNext check as each clip completes. img_shose calls
     * it after stopping the player.
     */
    fun playRange() {

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        // animation text
        val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        // end ani

        //code spinner
        val firstSpinner= findViewById<Spinner>(R.id.sp_first)
        // Holds the one-based spinner number only until the next two steps turn it into an array
        // position.
        index= firstSpinner.selectedItem.toString().toInt()
        try {
            val s=index!!-2     // number verse
            // The spinner shows 1 to 36 while clips holds 36 entries at 0 to 35, so the chosen
            // number minus one is the array position. Choosing "5" plays clips[4] (s335).
            index=s+1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val descriptor = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength)
            sound!!.prepare()
            sound!!.start()
            descriptor.close()

            // code auto stop
            val current =index
            val endSpinner=findViewById<Spinner>(R.id.sp_end)
            val end= endSpinner.selectedItem.toString().toInt()
            // index is zero-based here, but the end spinner value is one-based. With end "5",
            // playback stops as soon as index reaches 5, the sixth recording, right after it was
            // started, when that is the chosen start.
            if (current != null && current == end) {
                // stop then prepare leaves the clip that was just started ready at its beginning,
                // for play() or replay.
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                val replay = findViewById<ImageView>(R.id.replayy)
                replay.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // On failure, for example when verses has fewer entries than the chosen number, only
            // the replay button changes. playing stays true and the icon stays on pause.
            val replay = findViewById<ImageView>(R.id.replayy)
            replay.visibility = View.VISIBLE
        }

    }

    /**
     * True while playing, so the next play() pauses. looop keeps its own flag, looping.
     */
    var playing = true
    var looping = false
    /**
     * Toggles pause and start on the current clip, relying on playing matching the player. The
     * range methods set it true when they start a clip, and their end branches set it false after
     * re-preparing, so a tap there starts the prepared clip.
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
     * When looping is off, installs a completion listener that restarts the same clip, replacing
     * the playNext listener. When looping is on, it reinstates playNext. While repeating, the end
     * spinner is never checked. The rotation wobble runs 11 times at 100 ms each, about 1.1 s,
     * because repeatCount 10 adds ten repeats to the first run.
     */
    fun looop(view: View) {
        if (!looping) {
            val imageView = findViewById<ImageView>(R.id.looop)
            val animator = ObjectAnimator.ofFloat(imageView, "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            sound!!.setOnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                // start on a completed MediaPlayer plays the clip again from its beginning.
                sound!!.start()
            }

            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {
            val imageView = findViewById<ImageView>(R.id.looop)
            val animator = ObjectAnimator.ofFloat(imageView, "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            sound!!.setOnCompletionListener {
                playNext()

            }
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    /**
     * Abandons focus. When a clip is playing, it stops the clip and shows the interstitial if one
     * has loaded. Both branches finish the activity without calling super.
     */
    public override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        }

            this.finish()
        } else
            this.finish()
    }

    /**
     * Gives up focus again, then releases the player. sound must still be set here, because the !!
     * throws otherwise.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }


    /**
     * Builds a request with no extra settings and loads it into the single InterstitialAd created
     * in onCreate.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()

        mInterstitialAd.loadAd(adRequest)
    }


    /**
     * Filled in onCreate from R.array.s33. Entry i is shown whenever clips[i] plays.
     */
    var verses: Array<String>? = null



    /**
     * 36 raw resource ids in playback order. Position i is the recording listed as i + 1 in the
     * spinners, which is why every spinner value is shifted down by one before indexing.
     */
    var clips = arrayOf(R.raw.s331, R.raw.s332, R.raw.s333, R.raw.s334, R.raw.s335, R.raw.s336, R.raw.s337,
            R.raw.s338, R.raw.s339, R.raw.s3310, R.raw.s3311, R.raw.s3312, R.raw.s3313, R.raw.s3314, R.raw.s3315, R.raw.s3316, R.raw.s3317,
            R.raw.s3318, R.raw.s3319, R.raw.s3320, R.raw.s3321, R.raw.s3322, R.raw.s3323, R.raw.s3324, R.raw.s3325, R.raw.s3326,
            R.raw.s3327, R.raw.s3328, R.raw.s3329, R.raw.s3330, R.raw.s3331, R.raw.s3332, R.raw.s3333, R.raw.s3334, R.raw.s3335, R.raw.s3336
    )

}
