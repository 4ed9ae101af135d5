/*
 * Plays 40 audio clips in order, showing the string from resource array s38 that shares each
 * clip's position in tex_soar while the clip plays. One MediaPlayer in `sound` is reused
 * throughout: each move to another clip runs stop(), reset(), setDataSource() from a raw resource
 * descriptor, prepare() and start(), and the 0-based `index` picks both the string and the clip.
 * When a clip finishes, playNext() normally runs and halts at the end spinner's number;
 * playRange() and the replay button restart from the first spinner's number; looop() switches
 * completion between repeating and advancing. Every navigation method sets `playing` so that
 * play() toggles the right way, and an interstitial ad is reloaded after each close and may be
 * shown on back.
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
 * Passed as the listener in requestAudioFocus(), so the audio focus changes for this activity
 * arrive in onAudioFocusChange.
 */
class S2  : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener  {
    lateinit var mInterstitialAd: InterstitialAd


    internal lateinit var pulse: Animation
    lateinit var nameFont : Typeface
    lateinit var textFont : Typeface
    /**
     * Shared position into both verses and clips. It is set to 0 in onCreate before any button
     * listener exists and is then moved only by playNext, playPrevious, playRange and the replay
     * button.
     */
    var index: Int? = null
    var s: Int = 0
    lateinit var audioManager: AudioManager
    /**
     * Read with the same index as clips, so it needs an entry for every clip position that
     * navigation can reach.
     */
    var verses: Array<String>? = null

    var sound: MediaPlayer? = null
    /**
     * Position i pairs with verses[i] and appears in both spinners as the number i+1.
     */
    var clips: Array<Int> = arrayOf(R.raw.s381,R.raw.s382,R.raw.s383,R.raw.s384,R.raw.s385,R.raw.s386,R.raw.s387,R.raw.s388,R.raw.s389,R.raw.s3810,R.raw.s3811,R.raw.s3812
        ,R.raw.s3813,R.raw.s3814,R.raw.s3815,R.raw.s3816,R.raw.s3817,R.raw.s3818,R.raw.s3819,R.raw.s3820,R.raw.s3821,R.raw.s3822,R.raw.s3823,R.raw.s3824,R.raw.s3825,R.raw.s3826,R.raw.s3827,
        R.raw.s3828,R.raw.s3829,R.raw.s3830,R.raw.s3831,R.raw.s3832,R.raw.s3833,R.raw.s3834,R.raw.s3835,R.raw.s3836,R.raw.s3837,R.raw.s3838,R.raw.s3839,R.raw.s3840)

    /**
     * True while playing, so the next play() pauses. looop() keeps its own flag, looping.
     */
    var playing: Boolean = true
    /**
     * False means completion advances through playNext(). looop() swaps the completion listener
     * first and then flips this.
     */
    var looping = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.s1)




        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)


        AdmobAds.loadNativeAds(this,null)

        // The labels are 1-based clip numbers. playRange() and replay parse the selected text back
        // to an Int and subtract one to get index.
        var firstNumbers = arrayOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"
            ,"31","32","33","34","35","36","37","38","39","40")

        val firstSpinner = findViewById<Spinner>(R.id.sp_first)
        firstSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)


        // Listed in descending order, so the end spinner starts on "40", the last clip, and a
        // range runs to the end unless it is changed.
        var endNumbers = arrayOf("40","39","38","37","36","35","34","33","32","31","30","29","28","27","26","25","24","23","22","21","20","19","18","17","16","15","14","13","12","11"
            ,"10","9","8","7","6","5","4","3","2","1")


        var endSpinner = findViewById<Spinner>(R.id.sp_end)
        endSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)

        // Setting a listener makes the panel clickable, so taps on its empty area are taken by the
        // panel itself.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener(View.OnClickListener {
        }
        )

        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(View.OnClickListener {

            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE

        }
        )

        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(View.OnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
        }
        )

        // Confirms the chosen range: it hides the panel and any replay button, then playRange()
        // starts at the first number.
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(View.OnClickListener {


            // Stops the current clip before playRange() restarts from the chosen start, so two
            // ranges never play at once.
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            playRange()


        }
        )



        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)

        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)



        mInterstitialAd = InterstitialAd(this)
        // set the ad unit ID
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"


        // Reloading on close means a later back press can have a fresh ad ready. The first load is
        // requested just below.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial()
            }

        }
        requestNewInterstitial()

        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).setTypeface( nameFont)
        findViewById<TextView>(R.id.s_name).setText("النبأ")

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface( textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface( textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface( textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface( textFont)

        val manager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        index = 0
        verses = (resources.getStringArray(R.array.s38) )
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start() can follow
        // directly. Later clips reuse this same instance instead of creating new ones.
        sound = MediaPlayer.create(this, clips.get(index!!))


        sound!!.start()


        findViewById<ImageView>(R.id.pforward).setOnClickListener(View.OnClickListener {

          playNext()

        }
        )

        findViewById<ImageView>(R.id.ppack).setOnClickListener(View.OnClickListener {


           playPrevious()

        }
        )
        // Stays in place until looop() replaces it, so each finished clip advances on its own.
        sound!!.setOnCompletionListener(MediaPlayer.OnCompletionListener{
            playNext()
        })




        // Replays from the first spinner's number. It is like playRange() but without the
        // animation or the end check, and it switches the button back to pause.
        findViewById<ImageView>(R.id.replayy).setOnClickListener(View.OnClickListener {

            findViewById<ImageView>(R.id.replayy).visibility=View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            var  firstSpinner = findViewById<Spinner>(R.id.sp_first)

            // Example: a selection of "5" gives 5-2+1 = 4, which is the fifth clip and verses[4].
            index = firstSpinner.selectedItem.toString().toInt()-2+1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

            val afd = resources.openRawResourceFd(clips.get(index!!))

            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset,afd.declaredLength)

            sound!!.prepare()
            sound!!.start()
            afd!!.close()



        }
        )


    }




    /**
     * Advances one clip, or halts when the clip that just stopped is the chosen end. Example: with
     * end 40 and index 39, 39+1 == 40, so it halts on the same clip. With index 10, index becomes
     * 11 and clip s3812 plays. It sets playing to true on an advance and to false on a halt, so
     * the next play() tap either pauses or starts.
     */
    fun playNext(){
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Scales the text from zero to full size around its centre over 600 ms. The overshoot
        // interpolator briefly pushes it past full size.
        val anim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim.setDuration(600)
        anim.setInterpolator(OvershootInterpolator())

        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)

        try {
            // The end spinner's number is 1-based and index 0-based. When the clip that has just
            // stopped is the chosen end, it is prepared again for play() and replay is offered.
            if(index!! + 1==findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()) {

                // The stop() at the top left the player stopped. prepare() makes it startable
                // again, so play() can start it without reloading.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
                return
            }
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]


            val afd = getResources().openRawResourceFd(clips.get(index!!))
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset,afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd!!.close()

        } catch (e: Exception) {
            // Any exception while moving on ends in the same halted state as reaching the end: the
            // player is prepared, the button shows play and replay is offered.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE


        }

    }

    /**
     * Steps back one clip and always hides the replay button. From index 0 the step gives -1, so
     * verses[-1] throws and the catch restarts clip 0. Going back from the first clip therefore
     * replays it. The first spinner is not consulted.
     */
    fun playPrevious(){
        findViewById<ImageView>(R.id.replayy).visibility=View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim.setDuration(600)
        anim.setInterpolator(OvershootInterpolator())

        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)
        try {
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]


            val afd = getResources().openRawResourceFd(clips.get(index!!))

            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset,afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd!!.close()

        } catch (e: Exception) {
            sound!!.stop()

            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]


            val afd = getResources().openRawResourceFd(clips.get(index!!))

            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset,afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd!!.close()

        }
    }




    /**
     * Transient loss pauses the player and a loss that allows ducking lowers the volume to 0.1. No
     * branch changes `playing` or the button images, so the play/pause icon is left as it was.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (!sound!!.isPlaying) {
                    sound!!.setVolume(1.0f, 1.0f)
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) {
                    sound!!.stop()
                }
                sound!!.release()
                sound!!
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (sound!!.isPlaying) {
                    sound!!.pause()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (sound!!.isPlaying) {
                    sound!!.setVolume(0.1f, 0.1f)
                }
            }
        }
    }

    /**
     * Requests long-term focus for the music stream with this activity as the listener. It also
     * initialises audioManager, which removeAudioFocus() reads, so this must run before any call
     * to removeAudioFocus().
     */
    private fun requestAudioFocus(): Boolean {

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true
        }
        return false
    }

    /**
     * Returns true only when the system reports that the abandon request was granted.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
            .abandonAudioFocus(this)
    }

    /**
     * Starts playback at the first spinner's number. Example: a selection of "1" gives index 1-2+1
     * = 0, which is clip s381 and verses[0]. Like the other navigation methods, it sets playing to
     * true and shows the pause image before loading.
     */
    fun playRange(){
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        anim.setDuration(600)
        anim.setInterpolator(OvershootInterpolator())

        findViewById<TextView>(R.id.tex_soar).startAnimation(anim)
        index=findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()

        try {
            index = index!!-2+1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd =resources.openRawResourceFd(clips.get(index!!))
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset,afd.declaredLength)

            sound!!.prepare()
            sound!!.start()
            afd!!.close()

            if(index==findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()) {

                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE

            }

        } catch (e: Exception) {
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE

        }
    }




    /**
     * Toggles pause and resume on the current clip. It relies on `playing` matching the player's
     * state, which is why playNext, playPrevious, playRange and replay all set it.
     */
    fun play(view: View) {
        if (playing) { // such as when the user pause the media
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        } else {


            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)

        }
        playing = !playing

    }

    /**
     * With looping on, completion restarts the same clip and never calls playNext(), so the end
     * check cannot fire. Both branches play the same wobble on the looop icon: 11 runs of 100 ms
     * each, because repeatCount is 10.
     */
    fun looop(view: View) {
        if (!looping) {
            val animation1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animation1.repeatCount = 10
            animation1.duration = 100
            animation1.start()

            // Calling start() on a player that has completed plays it again from the beginning, so
            // the current clip repeats.
            sound!!.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)

                sound!!.start()
            })

            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()

            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)

        } else {

            val animation1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animation1.repeatCount = 10
            animation1.duration = 100
            animation1.start()

            // Repeat off: completion goes back to auto-advancing through playNext().
            sound!!.setOnCompletionListener(MediaPlayer.OnCompletionListener {

                playNext()

            })

            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()

            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)


        }
        looping = !looping
    }

    /**
     * Focus is abandoned first. An interstitial is shown only if the user leaves while audio is
     * playing and an ad has loaded; in every case the activity finishes.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if(sound!!.isPlaying()){

            sound!!.stop()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
            finish()
        }else{
            finish()
        }
    }

    /**
     * Abandons focus again here to cover exits that skip onBackPressed. After release() the player
     * must not be used again.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }


    /**
     * Builds a default request with no options and loads it into the single interstitial. It is
     * called at startup and again after each close.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()
            .build()
        mInterstitialAd.loadAd(adRequest)
    }
}
