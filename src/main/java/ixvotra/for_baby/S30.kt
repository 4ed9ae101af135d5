/*
 * Plays four numbered audio clips one at a time and shows the matching entry of the s10 string
 * array in tex_soar, with index as the shared 0-based cursor into both clips and verses. onCreate
 * sets up the views and spinners and starts clip 0. playNext, playPrevious, playRange and the
 * replayy handler each move index, point the single MediaPlayer at a new raw resource with reset
 * and setDataSource, and start it, while play toggles pause through the playing flag. The player's
 * completion listener decides what happens when a clip ends: playNext advances, or the same clip
 * restarts once looop has switched looping on. Audio focus is requested before the first clip
 * starts and abandoned on back press and on destroy, and the interstitial ad is loaded again after
 * each close.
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
 * As the focus listener passed in requestAudioFocus, the activity gets onAudioFocusChange calls
 * that act on sound.
 */
class S30:AppCompatActivity(),AudioManager.OnAudioFocusChangeListener {

    /**
     * Created once in onCreate and then reused; every later track change calls reset and
     * setDataSource on this same instance, so a completion listener set on it stays in force
     * across clips.
     */
    var sound:MediaPlayer?=null
    var s:Int=0
    internal lateinit var pulse:Animation
    lateinit var nameFont:Typeface
    lateinit var textFont:Typeface

    lateinit var audioManager: AudioManager

    /**
     * A valid position runs from 0 to 3, and the same value indexes clips and verses, so the two
     * arrays must list the clips in the same order.
     */
    var index: Int?=null
    var clips=arrayOf<Int>(R.raw.s10_1, R.raw.s10_2, R.raw.s10_3, R.raw.s10_4)
    var verses: Array<String>?=null
    lateinit var mInterstitialAd: InterstitialAd

    /**
     * Order matters here: verses and index must be set before tex_soar is filled, and sound must
     * exist before the completion listener is attached to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        AdmobAds.loadNativeAds(this, null)

        // sp_first lists the numbers in ascending order and sp_end in descending order, so both
        // default to their first item and the range starts out as "1" to "4", every clip.
        run {
            val items = arrayOf("1", "2", "3", "4")
            val spinner1: Spinner = findViewById(R.id.sp_first)
            spinner1.adapter = ArrayAdapter(this@S30, android.R.layout.simple_list_item_1, items)
        }
        run {
            val items = arrayOf("4", "3", "2", "1")
            val spinner1: Spinner = findViewById(R.id.sp_end)
            spinner1.adapter = ArrayAdapter(this@S30, android.R.layout.simple_list_item_1, items)
        }
        // Giving the panel a click listener makes it clickable, so taps on its empty area land on
        // the panel itself rather than on the views behind it.
        findViewById<View>(R.id.ll_listen).setOnClickListener { }
        findViewById<View>(R.id.shose_a).setOnClickListener {
            val ll_listen = findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.visibility = View.VISIBLE
        }
        findViewById<View>(R.id.img_close_shose).setOnClickListener {
            val ll_listen = findViewById<LinearLayout>(R.id.ll_listen)
            ll_listen.visibility = View.GONE
        }
        // Closes the range panel and starts the range chosen in the two spinners.
        findViewById<View>(R.id.img_shose).setOnClickListener {
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            findViewById<ImageView>(R.id.replayy).visibility=View.GONE
            playRange()

        }
        pulse = AnimationUtils.loadAnimation(this , R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).animation = pulse
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        // Loading a new ad after each close means a later back press can find a loaded ad to show.
        mInterstitialAd.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        })
        requestNewInterstitial()

        nameFont = Typeface.createFromAsset(assets , "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface=nameFont
        findViewById<TextView>(R.id.s_name).text="قريش"
        textFont = Typeface.createFromAsset(assets , "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface=textFont
        findViewById<TextView>(R.id.tex_listen).typeface=textFont
        findViewById<TextView>(R.id.tex_end).typeface=textFont
        findViewById<TextView>(R.id.tex_first).typeface=textFont
      val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // The first entry is shown and its clip started here, so index 0 is the starting point for
        // pforward and ppack.
        index = 0
        verses = resources.getStringArray(R.array.s10)
        findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]
        // The grant result is ignored, so the clip starts even when focus is refused.
        requestAudioFocus()
        sound = MediaPlayer.create(this@S30,clips[index!!])
        sound!!.start()
/*--------------------------pforward & ppack--------------------------------------------------------------------------------------------*/
        findViewById<ImageView>(R.id.pforward).setOnClickListener {
            playNext()
        }

        findViewById<ImageView>(R.id.ppack).setOnClickListener {
            playPrevious()
        }
        // Play the next verse when the current one ends
        sound!!.setOnCompletionListener { playNext() }
        // Restarts from the verse chosen in sp_first. Unlike playRange, it does not compare the
        // start with sp_end; that check happens later, in playNext.
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).visibility=View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            // Spinner items are "1" to "4" and the index is 0-based, so "-2+1" subtracts one:
            // choosing "3" plays clips[2].
            index=Integer.parseInt(findViewById<Spinner>(R.id.sp_first).selectedItem.toString())-2+1
            findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]
            val resources=this@S30.resources
            val afd=resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor,afd.startOffset,afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }
    }
/*------------voice pause---------------------------------------------------------------------------------*/

    var playing = true
    var looping = false
/*--------------------player_____________________*/
fun playNext(){
    // Reached from pforward and from the completion listener, so the range-end check below also
    // runs when a clip finishes on its own.
    sound!!.stop()
    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
    playing = true
    val animation : Animation = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    animation.duration = 600
    animation.interpolator = OvershootInterpolator()
    findViewById<TextView>(R.id.tex_soar).startAnimation(animation)
    try {
        // The spinner number is compared with the 0-based index plus one, so choosing "2" stops
        // once index 1, the second entry, has played. That clip is prepared again for play(),
        // leaving the replay button to restart.
        if(index!! + 1==Integer.parseInt(findViewById<Spinner>(R.id.sp_end).selectedItem.toString())){
            // After stop a MediaPlayer must be prepared again before start, so this leaves the
            // clip ready for play() to resume.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
            return
        }
      // Moving past the last entry throws inside this try (clips holds 4 clips, indices 0..3),
      // and the catch only shows the replay button.
      index=index!!+1

        findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]
        val resources=this@S30.resources
        val afd=resources.openRawResourceFd(clips[index!!])
        sound!!.reset()
        sound!!.setDataSource(afd.fileDescriptor,afd.startOffset,afd.declaredLength)
        sound!!.prepare()
        sound!!.start()
        afd.close()
    } catch (e:Exception){
        sound!!.prepare()
        playing = false
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
    }
}
/*------------privus__________________________*/
fun playPrevious(){
    // Going back always clears the replay button, even if playNext had just shown it.
    findViewById<ImageView>(R.id.replayy).visibility=View.GONE
    sound!!.stop()
    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
    playing = true
    val animation : Animation = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    animation.duration = 600
    animation.interpolator = OvershootInterpolator()
    findViewById<TextView>(R.id.tex_soar).startAnimation(animation)
    try {
        // From index 0 this gives -1, and reading verses[-1] throws inside the try, so the catch
        // below takes over.
        index=index!!-1
        findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]
        val resources=this@S30.resources
        val afd=resources.openRawResourceFd(clips[index!!])
        sound!!.reset()
        sound!!.setDataSource(afd.fileDescriptor,afd.startOffset,afd.declaredLength)
        sound!!.prepare()
        sound!!.start()
        afd.close()
    } catch (e:Exception){
        // Before the first verse: restart from the first one
        sound!!.stop()
        index=0
        findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]
        val resources=this@S30.resources
        val afd=resources.openRawResourceFd(clips[index!!])
        sound!!.reset()
        sound!!.setDataSource(afd.fileDescriptor,afd.startOffset,afd.declaredLength)
        sound!!.prepare()
        sound!!.start()
        afd.close()
    }
}


    /**
     * GAIN restores full volume only when the player is not playing. LOSS stops and releases the
     * player. A transient loss pauses, and a loss that allows ducking lowers the volume to 0.1 on
     * both channels.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (!sound!!.isPlaying) {
			 sound!!.setVolume(1.0f, 1.0f);
                }
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) {
                    sound!!.stop()
                }
                sound!!.release()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying) {
                sound!!.pause()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying) {
                sound!!.setVolume(0.1f, 0.1f);
            }
        }
    }
    /**
     * Uses the stream-based focus request for STREAM_MUSIC and sets audioManager, which
     * removeAudioFocus relies on. It returns true only when focus is granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Returns true when the system reports the abandon as granted.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }
/*-----------------playRange--------------------------------------------------------------------------------------*/
fun playRange(){
    sound!!.stop()
    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
    playing = true
    val animation : Animation = ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    animation.duration = 600
    animation.interpolator = OvershootInterpolator()
    findViewById<TextView>(R.id.tex_soar).startAnimation(animation)
    // The spinner number is 1-based: choosing "1" gives 1, and the next line turns it into index
    // 0.
    index=Integer.parseInt(findViewById<Spinner>(R.id.sp_first).selectedItem.toString())
    try {
        index=index!!-2+1
        findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]
        val resources=this@S30.resources
        val afd=resources.openRawResourceFd(clips[index!!])
        sound!!.reset()
        sound!!.setDataSource(afd.fileDescriptor,afd.startOffset,afd.declaredLength)
        sound!!.prepare()
        sound!!.start()
        afd.close()
        // The raw spinner number against the 0-based index: a start one past the end stops at
        // once.
        if(index==Integer.parseInt(findViewById<Spinner>(R.id.sp_end).selectedItem.toString())){
            sound!!.stop()
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }
    } catch (e:Exception){
        findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
    }
}
/**
 * With playing true the clip is treated as playing and is paused. Otherwise it resumes, and the icon
 * follows. looop keeps its own flag, looping.
 */
fun play(view : View){
    if (playing) {
        sound!!.pause()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
    } else {
        sound!!.start()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
    }
    // The flag is flipped after the branch, so it always records the state the button has just
    // switched to.
    playing = !playing

}
/*-----------------loop--------------------------------------------------------------------------------------*/

fun looop(view: View) {
    // Switching on replaces the completion listener so that the same clip restarts each time it
    // ends. Switching off puts playNext back, which brings back auto-advance and the range-end
    // check.
    if (!looping) {
        // The animation runs through the keyframes 5, 5, 5, -5 and 0 degrees in 100 ms. A
        // repeatCount of 10 means 11 runs in all, about 1.1 seconds of wobble.
        val rotate = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
        rotate.repeatCount = 10
        rotate.duration = 100
        rotate.start()
        sound!!.setOnCompletionListener {

            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            sound!!.start()
        }
        Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
        findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
    } else {
        val rotate = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
        rotate.repeatCount = 10
        rotate.duration = 100
        rotate.start()
        sound!!.setOnCompletionListener {
            playNext()
        }
        Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
        findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
    }
    looping = !looping
}

    /**
     * The interstitial is shown only when audio was playing and an ad has loaded; finish runs in
     * both branches.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
            }
            finish()
        }
        else{
            finish()
        }
    }

    /**
     * Focus is abandoned here again because the activity can be destroyed without a back press.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }
    /**
     * Builds a default AdRequest and loads it into the single interstitial instance, which is used
     * both at startup and after each close.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }
}
