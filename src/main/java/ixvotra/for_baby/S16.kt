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
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.s1.*

class S16 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    internal lateinit var pulse: Animation
    lateinit var mInterstitialAd: InterstitialAd
    // playing is true while a clip plays, so the next play() pauses. looop() keeps its own flag, looping.
    // It starts true.
    var playing = true
    var looping = false
    var s: Int = 0
    var index: Int? = null
    var sound: MediaPlayer? = null
    var verses: Array<String>? = null
    lateinit var audioManager: AudioManager
    // The 21 clips line up by position with verses and with the spinner labels "1".."21".
    var clips: Array<Int> = arrayOf(
            R.raw.s241,R.raw.s242,R.raw.s243,R.raw.s244,R.raw.s245,R.raw.s246,R.raw.s247,R.raw.s248,R.raw.s249,R.raw.s2410
        ,R.raw.s2411,R.raw.s2412,R.raw.s2413,R.raw.s2414,R.raw.s2415,R.raw.s2416,R.raw.s2417,R.raw.s2418,R.raw.s2419
        ,R.raw.s2420,R.raw.s2421)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.s1)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AdmobAds.loadNativeAds(this, null)

        var firstNumbers = arrayOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21")
        sp_first.adapter = ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1, firstNumbers)
        // The list is reversed so the spinner's default first item is "21", the last clip, while
        // sp_first defaults to "1".
        var endNumbers = arrayOf("21","20","19","18","17","16","15","14","13","12","11","10","9","8","7","6","5","4","3","2","1")
        sp_end.adapter = ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1, endNumbers)
        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching views behind it.
        ll_listen.setOnClickListener { }
        shose_a.setOnClickListener {
            ll_listen.visibility = View.VISIBLE
        }
        img_close_shose.setOnClickListener {
            ll_listen.visibility = View.GONE
        }
        img_shose.setOnClickListener {
            // Stops the current clip before playRange() restarts playback from the chosen start.
            sound!!.stop()
            ll_listen.visibility = View.GONE
            replayy.visibility = View.GONE
            playRange()

        }
        //ob animation main plate
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        img_shose.animation = pulse
        // ad

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.adListener = object : AdListener() {
            // Reloads after each close so a fresh ad may be ready for the next show().
            override fun onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
//custum font
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        s_name.setTypeface(nameFont)
        s_name.text="الليل"

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        tex_shose.setTypeface(textFont)
        tex_listen.setTypeface(textFont)
        tex_end.setTypeface(textFont)
        tex_first.setTypeface(textFont)
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0
        verses = resources.getStringArray(R.array.s24)
        // Opening the screen always shows and plays the first clip, index 0.
        tex_soar.text = verses!![index!!]
        requestAudioFocus()
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        pforward.setOnClickListener {
            playNext()
        }
        ppack.setOnClickListener {
            playPrevious()
        }
        // This listener advances automatically to the next clip; looop() replaces it with a
        // listener that repeats the same clip or advances again.
        sound!!.setOnCompletionListener {

            playNext()
        }
        replayy.setOnClickListener {
            replayy.visibility = View.GONE
            pplay.setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            // Spinner labels are 1-based and clips is 0-based, so "-2+1" gives label minus one:
            // label "1" gives index 0, label "21" gives index 20.
            index = sp_first.selectedItem.toString().toInt()-2+1
            tex_soar.text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            // setDataSource needs the player in the Idle state, so reset() must come after stop()
            // and before loading the next clip; prepare() blocks until the clip is ready.
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }



    }
//next button
fun playNext()
{
    sound!!.stop()
    pplay.setBackgroundResource(R.drawable.ppause)
    playing = true
    // The title grows from nothing to full size around its centre, overshooting slightly over 600
    // ms.
    val anim = ScaleAnimation(
        0f, 1f,  // Start and end values for the X axis scaling
        0f, 1f,  // Start and end values for the Y axis scaling
        Animation.RELATIVE_TO_SELF, 0.5f,  // Pivot point of X scaling
        Animation.RELATIVE_TO_SELF, 0.5f
    ) // Pivot point of Y scaling
    anim.duration = 600
    anim.interpolator = OvershootInterpolator()
    tex_soar.startAnimation(anim)
    try {
        val end = sp_end.selectedItem.toString().toInt()
        // index is 0-based while the sp_end value is a 1-based label; when index + 1 equals it,
        // the clip that just finished is prepared again for play() and replay is offered.
        if (index!! + 1 == end) {
            sound!!.prepare()
            playing = false
            pplay.setBackgroundResource(R.drawable.pplay)
            replayy.visibility = View.VISIBLE
            return
        }
        // Moving past the last clip (index 21, while clips holds 21 entries, 0..20) throws, and
        // the catch below only shows the replay button; index stays at 21.
        index = index!! + 1
        tex_soar.text = verses!![index!!]
        val afd = resources.openRawResourceFd(clips[index!!])
        sound!!.reset()
        sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
        sound!!.prepare()
        sound!!.start()
        afd.close()
    } catch (e: Exception) {
        sound!!.prepare()
        playing = false
        pplay.setBackgroundResource(R.drawable.pplay)

        replayy.visibility = View.VISIBLE
    }

}
    fun playPrevious() {
         replayy.visibility = View.GONE
        sound!!.stop()
            pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(
                0f, 1f,  // Start and end values for the X axis scaling
                0f, 1f,  // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f,  // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = 600
        anim.interpolator = OvershootInterpolator()
        tex_soar.startAnimation(anim)
        try {

            // Stepping back from index 0 gives -1, which throws; the catch block restarts the
            // first clip instead.
            index = index!! - 1
            tex_soar.text = verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            sound!!.stop()
            index = 0
            tex_soar.text = verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN ->
                // restore full volume
                if (!sound!!.isPlaying) sound!!.setVolume(1.0f, 1.0f)
            // After release() this player cannot be started again.
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (sound!!.isPlaying) {
                    sound!!.stop()
                }
                sound!!.release()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying) sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
        }
    }
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(
                this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }
    fun playRange()
    {
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        val anim = ScaleAnimation(
            0f, 1f,  // Start and end values for the X axis scaling
            0f, 1f,  // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF, 0.5f,  // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF, 0.5f
        ) // Pivot point of Y scaling
        anim.duration = 600
        anim.interpolator = OvershootInterpolator()
        tex_soar.startAnimation(anim)
        // Same 1-based to 0-based conversion as the replay button: label "5" becomes index 4 on
        // the next line.
        index = sp_first.selectedItem.toString().toInt()
        try {
            index = index!!-2 + 1
            tex_soar.text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
            val end = sp_end.selectedItem.toString().toInt()
            if (index == end) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                pplay.setBackgroundResource(R.drawable.pplay)
                replayy.visibility = View.VISIBLE
            }
        } catch (e: Exception) {

            replayy.visibility = View.VISIBLE
        }

    }
    fun play(view: View){
        if (playing){
            sound!!.pause()
            pplay!!.setBackgroundResource(R.drawable.pplay)

        }
        else{
            sound!!.start()
            pplay!!.setBackgroundResource(R.drawable.ppause)

        }
        playing = !playing
    }
    fun looop(view:View){
        if (!looping){
            val animator = ObjectAnimator.ofFloat(looop,"rotation",5f,5f,5f,-5f,0f)
            // 10 repeats after the first run make 11 runs of 100 ms, a wobble of about 1.1 s.
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            // Loop mode: each time the clip finishes it starts again from the beginning.
            sound!!.setOnCompletionListener {
                pplay!!.setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this,"تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            looop!!.setBackgroundResource(R.drawable.rep1)
        }
        else{
            val animator = ObjectAnimator.ofFloat(looop,"rotation",5f,5f,5f,-5f,0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            sound!!.setOnCompletionListener {
                playNext()
            }
            Toast.makeText(this,"ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            looop!!.setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying){
            sound!!.stop()
            // The interstitial is only tried when back is pressed during playback, and only if an
            // ad has finished loading.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()

            }
            finish()

        }
        else{
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }
}
