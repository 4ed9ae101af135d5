/*
 * Plays a numbered series of recited audio clips, one per item, and shows each item's text from a
 * string array. The user can pick a first and last item, step forward or back, pause, and repeat
 * one clip. A single MediaPlayer is reused for every clip: each switch stops it, resets it, points
 * it at a raw resource descriptor, prepares it and starts it, while the shared zero-based index
 * keeps the text, the clip array and the spinners in step. When a clip ends, playNext() runs and
 * stops at the chosen last item, unless looop() has swapped the completion handler so the same
 * clip restarts. The playing flag decides what the pause button shows, audio focus callbacks
 * pause, duck or release the player, and interstitial ads are reloaded after each close and shown
 * on leaving while a clip plays.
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
 * Acts as its own audio focus listener, so the focus request and abandon calls below register this
 * activity and the system calls onAudioFocusChange on it.
 */
class S6 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener{
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    /**
     * Item texts loaded in onCreate from R.array.s34 and read with the same index as clips, so the
     * two must list items in the same order.
     */
    var verses: Array<String>?= null
    /**
     * Zero-based position of the current item, shared by every playback method; spinner values are
     * one-based, so item 3 is index 2.
     */
    var index:Int?=null
    /**
     * One player for the whole screen, created for the first clip in onCreate and afterwards
     * re-pointed to other clips with reset and setDataSource rather than recreated.
     */
    var sound: MediaPlayer? = null
    var s: Int =0
    lateinit var audioManager: AudioManager
    lateinit var mInterstitialAd: InterstitialAd
    internal lateinit var pulse: Animation
    /**
     * Maps each zero-based index to its raw clip; Array(19) passes only 0 through 18, so the else
     * branch is never reached.
     */
    var clips: Array<Int> = Array(19){
        when(it) {
            0 -> R.raw.s341
            1 -> R.raw.s342
            2 -> R.raw.s343
            3 -> R.raw.s344
            4 -> R.raw.s345
            5 -> R.raw.s346
            6 -> R.raw.s347
            7 -> R.raw.s348
            8 -> R.raw.s349
            9 -> R.raw.s3410
            10 -> R.raw.s3411
            11 -> R.raw.s3412
            12 -> R.raw.s3413
            13 -> R.raw.s3414
            14 -> R.raw.s3415
            15 -> R.raw.s3416
            16 -> R.raw.s3417
            17 -> R.raw.s3418
            18 -> R.raw.s3419

            else -> {
                0
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.s1)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        AdmobAds.loadNativeAds(this,null)

        // The numbers are parsed back from the selected item's text, so the order of each list
        // only affects its look; the end list runs downward, so it opens on 19.
        val firstNumbers = arrayOf<String>("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19")
        // Selection of the spinner
        val spinner = findViewById<Spinner>(R.id.sp_first)
        //  Application of the Array to the Spinner
        val spinnerArrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, firstNumbers)
        spinner.adapter = spinnerArrayAdapter

        val endNumbers = arrayOf("19", "18", "17", "16", "15", "14", "13", "12", "11","10","9", "8", "7", "6", "5", "4", "3", "2", "1")
        // Selection of the spinner
        val spinner1 = findViewById<Spinner>(R.id.sp_end)
        //  Application of the Array to the Spinner
        val spinnerArrayAdapter1 = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, endNumbers)
        spinner1.adapter = spinnerArrayAdapter1

        // An empty listener still makes the panel clickable, so taps on it are taken by the panel
        // instead of reaching views underneath.
        findViewById<View>(R.id.ll_listen).setOnClickListener {
        }
        findViewById<View>(R.id.shose_a).setOnClickListener {
            var  ll_listen =findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.visibility=View.VISIBLE
        }
        findViewById<View>(R.id.img_close_shose).setOnClickListener {
            var  ll_listen =findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.visibility=View.GONE
        }
        findViewById<View>(R.id.img_shose).setOnClickListener {

            sound!!.stop()

            var  ll_listen =findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.visibility=View.GONE
            findViewById<ImageView>(R.id.replayy).visibility=View.GONE
            // The current clip is stopped and the panel hidden before playRange() starts from the
            // chosen first item.
            playRange()



        }
        pulse = AnimationUtils.loadAnimation(this,R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).animation=pulse

        //admob
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"

        // Loading the next interstitial as soon as one closes keeps an ad ready for the next back
        // press.
        mInterstitialAd.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        })
        requestNewInterstitial()
        //admob
        nameFont = Typeface.createFromAsset(assets,"font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface=nameFont
        findViewById<TextView>(R.id.s_name).text="الانفطار"

        textFont = Typeface.createFromAsset(assets,"font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface=textFont
        findViewById<TextView>(R.id.tex_listen).typeface=textFont
        findViewById<TextView>(R.id.tex_end).typeface=textFont
        findViewById<TextView>(R.id.tex_first).typeface=textFont



        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Playback starts on the first item as soon as the screen opens, which is why playing
        // starts as true.
        index=0
        verses= this.getResources().getStringArray(R.array.s34)
        findViewById<TextView>(R.id.tex_soar).text= verses!![index!!]

        // Focus is requested before the first clip starts, so focus changes reach
        // onAudioFocusChange during playback.
        requestAudioFocus()
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        findViewById<ImageView>(R.id.pforward).setOnClickListener { playNext() }
        findViewById<ImageView>(R.id.ppack).setOnClickListener { playPrevious() }
        // Default completion handler, so each finished clip advances through playNext(); looop()
        // swaps this handler out and restores it.
        sound!!.setOnCompletionListener {
            playNext()
        }
        // Replay restarts at the chosen first item: the two steps on index give first minus one,
        // e.g. first 4 gives index 3, and unlike playRange() it does not compare against the end.
        findViewById<ImageView>(R.id.replayy).setOnClickListener{

            findViewById<ImageView>(R.id.replayy).visibility=View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            val spinner = findViewById<Spinner>(R.id.sp_first)
            index =spinner.selectedItem.toString().toInt()-1 -1
            index =index!!+1

            findViewById<TextView>(R.id.tex_soar).text= verses!![index!!]
            val res = getResources()
            // The raw clip sits inside the app package, so the player gets the descriptor together
            // with its offset and declared length; the caller owns the descriptor and closes it
            // once the player has been prepared.
            val afd = res.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()

            afd.close()



        }

    }
    /**
     * Called by the completion handler and the forward button, and checks the end before
     * advancing. With first 3 and end 5, items 3, 4 and 5 play; then number equals 5, and the
     * stopped player is prepared again so that play() can start the same clip over.
     */
    fun playNext(){

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        // Grows the item text from zero to full size around its centre over 600 ms, overshooting
        // slightly before it settles.
        val scaleAnimation = ScaleAnimation(
            0f,1f,0f,1f,
            Animation.RELATIVE_TO_SELF,0.5f,
            Animation.RELATIVE_TO_SELF,0.5f)
        scaleAnimation.duration=600
        scaleAnimation.interpolator=OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)



        try {
            // stop once the selected end (one-based) has played; it is prepared again for play()
            val number =index!! + 1
            if(number==findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()){
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
                return
            }
            index =index!!+1
            findViewById<TextView>(R.id.tex_soar).text= verses!![index!!]
            val res = getResources()
            val afd = res.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()

            afd.close()

        }
        catch (e:Exception){
            // Reached when advancing fails, such as stepping past the last of the 19 items; the
            // player, stopped at the top, is prepared again so play() can restart the current
            // clip, and replay is offered.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }
    }
    /**
     * Steps back one item; replay is hidden because an earlier item is now playing.
     */
    fun playPrevious(){


        findViewById<ImageView>(R.id.replayy).visibility=View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val scaleAnimation = ScaleAnimation(
            0f,1f,0f,1f,
            Animation.RELATIVE_TO_SELF,0.5f,
            Animation.RELATIVE_TO_SELF,0.5f)
        scaleAnimation.duration=600
        scaleAnimation.interpolator=OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {


            // From index 0 this gives -1, the array read throws, and the catch restarts the first
            // item instead.
            index =index!!-1
            findViewById<TextView>(R.id.tex_soar).text= verses!![index!!]
            val res = getResources()
            val afd = res.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()

            afd.close()
        }
        catch (e:Exception){
            // went before the first item: restart from the beginning
            sound!!.stop()


            index=0
            findViewById<TextView>(R.id.tex_soar).text= verses!![index!!]
            val res = getResources()
            val afd = res.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()

        }
    }

/////ضبط صوت السماعة
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                // restore full volume
                if (sound!! == null)
                    return
                else if (!sound!!.isPlaying) {

                    sound!!.setVolume(1.0f, 1.0f)
                }

            }


            AudioManager.AUDIOFOCUS_LOSS -> {
                // Lost focus for an unbounded amount of time: stop playback
                // and release the player's resources.
                if (sound!!.isPlaying)
                    sound!!.stop()
                sound!!.release()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (sound!!.isPlaying) sound!!.pause()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
            }
        }
    }

    /**
     * Requests lasting focus for the music stream with this activity as listener; true means focus
     * was granted right away.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Gives focus back; it is called from both onBackPressed() and onDestroy(), so it can run
     * twice when leaving.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this)
    }
    /**
     * Started from the choose button: plays the chosen first item, and later items follow through
     * the completion handler and playNext().
     */
    fun playRange(){

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val scaleAnimation = ScaleAnimation(
            0f,1f,0f,1f,
            Animation.RELATIVE_TO_SELF,0.5f,
            Animation.RELATIVE_TO_SELF,0.5f)
        scaleAnimation.duration=600
        scaleAnimation.interpolator=OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)



        index =findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
        try {


            // (index - 2) + 1 turns the one-based choice into a zero-based index, e.g. first 5
            // gives 4.
            index =(index!!-2) +1
            findViewById<TextView>(R.id.tex_soar).text= verses!![index!!]
            val res = getResources()
            val afd = res.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()

            afd.close()

            // stop at once when the start lies just past the selected end
            val current =index
            // For example, first 5 with end 4 gives current 4, equal to 4, so the clip that just
            // started is stopped and prepared again.
            if(current==findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()){
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
            }

        }
        catch (e:Exception){
            // If loading the chosen item throws, only the replay button is shown; playing was
            // already set to true above.
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }
    }
    /**
     * Toggles between pausing and resuming the current clip and swaps the button image to match;
     * after a stop at the end, start() plays the re-prepared last clip from its beginning.
     */
    fun play(view:View){

        // playing is true while a clip plays; looop() keeps its own flag, looping.
        if(playing){
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

        }
        else {


            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)

        }
        playing=!playing
    }
    /**
     * Set to true by every method that starts a clip and to false when playback stops at the end,
     * so the next press of play() resumes.
     */
    var playing:Boolean = true
    /**
     * True while the completion handler repeats the current clip instead of advancing.
     */
    var looping = false
    /**
     * Switches the completion handler: when turned on, each finished clip restarts itself; when
     * turned off, completion advances through playNext() again. Either way the icon shakes, and
     * repeatCount 10 gives 11 runs of 100 ms, about 1.1 s.
     */
    public fun looop(view:View){

        if(!looping){
            var animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5.0f, 5.0f, 5.0f, -5.0f, 0.0f)
            animator.repeatCount = 10; animator.duration = 100
            animator.start()
            sound!!.setOnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this,"تكرار الاية باستمرار",Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)

        }
        else{
            var animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5.0f, 5.0f, 5.0f, -5.0f, 0.0f)
            animator.repeatCount = 10; animator.duration = 100
            animator.start()
            sound!!.setOnCompletionListener {
                playNext()
            }
            Toast.makeText(this,"ايقاف التكرار والتشغيل التلقائى",Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)


        }
        looping = !looping
    }
    /**
     * Focus is given back first; the interstitial is shown only when leaving while a clip plays
     * and an ad has loaded, otherwise the screen just closes.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if(sound!!.isPlaying){


            sound!!.stop()
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
            }
            finish()


        }
        else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        // Frees the single player when the screen is destroyed, after focus has been given back.
        sound!!.release()
    }

    /**
     * Builds a default request with no extra targeting; it is called at start and after every
     * close.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()
            .build()
        mInterstitialAd.loadAd(adRequest)
    }

}
