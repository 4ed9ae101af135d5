/*
 * Plays a fixed list of five audio clips one after another while showing the matching verse text
 * from a string array, with forward, back, pause, loop and range controls. One MediaPlayer is
 * reused for every clip: each move stops it, resets it, loads the next raw resource by file
 * descriptor, then prepares and starts it, while the shared index keeps text and clip in step. Two
 * spinners pick a 1-based first and end item; playRange and the replay button start at the first,
 * and playNext stops at the end and shows the replay button. Audio focus is requested in onCreate,
 * which also assigns audioManager before removeAudioFocus can use it, and an interstitial ad is
 * loaded, reloaded after each close and shown on back press.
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
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import kotlinx.android.synthetic.main.s1.*

class S35 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener{
    var sound: MediaPlayer? = null
    internal lateinit var pulse: Animation
    lateinit var audioManager: AudioManager
    lateinit var mInterstitialAd: InterstitialAd
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    // 0-based position used for both clips and verses; playNext, playPrevious and playRange move
    // it before loading, so the text and sound come from the same slot.
    var index: Int? = null
    var verses: Array<String>? = null
    // Paired by position with the entries of verses; an index outside 0 to 4 makes the lookups
    // throw, which playNext and playPrevious rely on to reach their catch blocks.
    var clips: Array<Int> = arrayOf(R.raw.s5_1, R.raw.s5_2, R.raw.s5_3, R.raw.s5_4,R.raw.s5_5)
    // playing is true while a clip plays, so the next play pauses. looop keeps its own flag, looping.
    var playing = true
    var looping = false
    var s = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AdmobAds.loadNativeAds(this,null)

        // Spinner values are 1-based item numbers; the end list runs in reverse so its default
        // first selection is the last item, 5.
        var firstNumbers = arrayOf("1", "2", "3", "4", "5")
        sp_first.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)
        var endNumbers = arrayOf("5", "4", "3", "2", "1")
        sp_end.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        ll_listen.setOnClickListener {}
        shose_a.setOnClickListener {
            ll_listen.visibility = View.VISIBLE
        }
        img_close_shose.setOnClickListener {
            ll_listen.visibility = View.GONE
        }

        // Stops the current clip and hides the panel and replay button, then playRange reloads
        // from the chosen first item.
        img_shose.setOnClickListener {
            sound!!.stop()
            ll_listen.visibility = View.GONE
            replayy.visibility = View.GONE
            playRange()


        }
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        img_shose.animation = pulse
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000" /**ad mob intatial id*/

        // Each closed ad triggers a fresh load so one can be ready for the next back press.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        s_name.typeface = nameFont
        s_name.text = "المسد"

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        tex_shose.setTypeface(textFont)
        tex_listen.setTypeface(textFont)
        tex_end.setTypeface(textFont)
        tex_first.setTypeface(textFont)


        val manager = (this.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        index = 0

        verses = this.resources.getStringArray(R.array.s5)

        tex_soar.text = (verses!![index!!])
        // Must run before any call to removeAudioFocus, because this is where the lateinit
        // audioManager is assigned; whether focus was granted is ignored here.
        requestAudioFocus()
        // MediaPlayer.create returns an already prepared player, so start can follow directly;
        // later clips go through reset, setDataSource and prepare instead.
        sound = MediaPlayer.create(this, clips!!.get(index!!))
        sound!!.start()
        pforward.setOnClickListener()
        {
            playNext()
        }
        ppack.setOnClickListener()
        {

            playPrevious()

        }

        // Auto-advance: each finished clip moves on through playNext until the end value or the
        // last clip stops it; looop swaps this listener out and back.
        sound!!.setOnCompletionListener {

            playNext()

        }

        replayy.setOnClickListener {
            replayy.visibility = View.GONE
            pplay.setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            // Spinner text is 1-based, so minus 2 plus 1 gives a 0-based index: selecting 3 gives
            // index 2. The end check is left to playNext.
            index = sp_first.selectedItem.toString().toInt()
            index=index!!-2+1
            tex_soar.text = (verses!![index!!])
            val res = resources
            val afd = res.openRawResourceFd(clips!!.get(index!!))!!
            // reset returns the stopped player to idle so a new data source can be set; the
            // descriptor is closed only after prepare and start.
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset,afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }
    }

    // Runs from the forward button and from the completion listener, so reaching the end value or
    // running past the last clip both leave the player paused on the current clip with the replay
    // button shown, waiting for play or replay.
    fun playNext() {

        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        // Grows the verse text from zero to full size around its centre over 600 ms; the overshoot
        // makes it briefly pass full size.
        val scale = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scale.duration = 600
        scale.interpolator = OvershootInterpolator() as Interpolator?
        tex_soar.startAnimation(scale)
        try {
            var number = index!! + 1
            // This compares the 0-based index plus one with the 1-based end value. With end "3",
            // the match comes when index 2 has played; that clip is prepared again for play().
            if ( (number)==(sp_end.selectedItem.toString().toInt())) {

                sound!!.prepare()
                playing = false
                pplay.setBackgroundResource(R.drawable.pplay)
                replayy.visibility = View.VISIBLE
                return
            }
            // The index moves before the lookups. At the last clip it becomes 5, clips.get
            // throws, and the catch shows the replay button while index stays at 5.
            index = index!! + 1


            tex_soar.text = (verses!![index!!])
            val res = resources
            var afd = res.openRawResourceFd(clips!!.get(index!!))!!
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            // Re-preparing after the earlier stop lets play() start the same clip again; playing =
            // false makes the next play tap call start rather than pause.
            sound!!.prepare()
            playing = false
            pplay.setBackgroundResource(R.drawable.pplay)
            replayy.visibility = View.VISIBLE

        }
    }

    // Mirrors playNext one step back, and also hides the replay button, since stepping back leaves
    // the end-of-range state.
    fun playPrevious() {

        replayy.visibility = View.GONE
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        val scale = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scale.duration = 600
        scale.interpolator = OvershootInterpolator() as Interpolator?
        tex_soar.startAnimation(scale)
        try {
            // From index 0 this gives -1, verses[-1] throws, and the catch reloads item 0.
            index = index!! - 1


            tex_soar.text = (verses!![index!!])
            val res = resources
            var afd = res.openRawResourceFd(clips!!.get(index!!))
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            // Stepping back past the first item restarts from the first one
            sound!!.stop()

            index = 0
            tex_soar.text = (verses!![index!!])

            val res = resources
            var afd = res.openRawResourceFd(clips!!.get(index!!))!!
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }


    }

    // Transient loss pauses and ducking drops the volume to 10%, while regained focus restores
    // full volume only when nothing is playing; a full loss stops and releases the player.
    override fun onAudioFocusChange(AudioFocus: Int) {
        when (AudioFocus) {
            AudioManager.AUDIOFOCUS_GAIN -> if (!sound!!.isPlaying()) sound!!.setVolume(
                1.0f,
                1.0f
            )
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

    // The listener is this activity, so focus changes for the music stream arrive in
    // onAudioFocusChange.
    private fun requestAudioFocus(): Boolean {
        audioManager = (this.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        val result = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    // Depends on audioManager having been set by requestAudioFocus; onBackPressed and onDestroy
    // both call it, so it can run twice.
    private fun removeAudioFocus(): Boolean {
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this))
    }

    // Starts playback at the first spinner item and, unlike playNext, checks the end value right
    // after starting.
    fun playRange() {
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        val scale = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scale.duration = 600
        scale.interpolator = OvershootInterpolator() as Interpolator?
        tex_soar.startAnimation(scale)
        var first= sp_first.selectedItem.toString().toInt()
        index = first
        try {
            // First minus 1 gives the 0-based slot: first 2 plays clips[1] with verses[1].
            index = index!!-2+1
            tex_soar.text = (verses!![index!!])
            val res = resources
            var afd = res.openRawResourceFd(clips!!.get(index!!))!!
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
            var current = index
            if ( current!= null ){
                // Here the 0-based index is compared directly with the 1-based end value: first 4
                // gives index 3, so end 3 matches and the clip is stopped and prepared at once;
                // first 3 with end 3 gives index 2, no match, and playNext ends the run after that
                // clip.
                if( current==(sp_end.selectedItem.toString().toInt()))  {
                    sound!!.stop()
                    sound!!.prepare()
                    playing = false
                    pplay.setBackgroundResource(R.drawable.pplay)

                    replayy.visibility = View.VISIBLE}

            }

        }
        catch (e: Exception)
        {
            // Any failure while loading only shows the replay button; index keeps its adjusted
            // value and playing stays true.
            replayy.visibility = View.VISIBLE
        }

    }

    // Toggles on the playing flag rather than sound.isPlaying, so the flag has to match the
    // player; the paths that stop at the end of a range set it false so the next tap starts the
    // prepared clip.
    fun play(view: View) {

        if (playing) {
            sound!!.pause()
            pplay.setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            pplay.setBackgroundResource(R.drawable.ppause)
        }
        playing = !playing
    }

    // Each tap flips between repeating the current clip and auto-advancing by replacing the
    // completion listener; the icon and toast show which mode is now on.
    fun looop(view: View) {
        if (!looping) {
            // Rotation keyframes over 100 ms, and repeatCount 10 gives 11 runs, about 1.1 s of
            // wiggle.
            val animator = ObjectAnimator.ofFloat(looop, "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            // Calling start after completion replays the clip from its beginning, and the pause
            // icon is set because playback continues.
            sound!!.setOnCompletionListener {
                pplay.setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            looop.setBackgroundResource(R.drawable.rep1)
        } else {
            val animator = ObjectAnimator.ofFloat(looop, "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            sound!!.setOnCompletionListener {
                playNext()
            }
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            looop.setBackgroundResource(R.drawable.rep2)
        }

        looping = !looping
    }

    // The ad is shown only when a clip was playing at the moment of the press; either way the
    // activity finishes.
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying()){
            sound!!.stop()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()

            }
            finish()
        } else {

            finish()
        }}

    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        // Frees the player after focus has been abandoned; sound is expected to still hold the
        // player created in onCreate.
        sound!!.release()
    }

    // Builds a default request; onCreate calls this once and the ad listener calls it again after
    // each close.
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()

        mInterstitialAd.loadAd(adRequest)
    }

}
