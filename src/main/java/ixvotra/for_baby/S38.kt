/*
 * Plays six audio clips in order while showing the matching string from R.array.s2, with one
 * shared index into both clips and verses. A single MediaPlayer is created in onCreate and then
 * reused: playNext, playPrevious, playRange and the replay button each reset it, load a raw
 * resource through a file descriptor, prepare it and start it. Two spinners pick a start and an
 * end number, and completion callbacks drive playNext, which stops at the chosen end. Audio focus
 * is requested before the first clip and abandoned on back or destroy, and an interstitial ad is
 * kept loaded for the back button.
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

class S38 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    lateinit var  nameFont :Typeface
    /**
     * Set only by requestAudioFocus, which onCreate calls, so removeAudioFocus in onBackPressed
     * and onDestroy needs that call to have run first.
     */
    lateinit var  audioManager :AudioManager
    var verses: Array<String>? = null
    lateinit var  textFont :Typeface
    internal lateinit var  pulse :Animation
    lateinit var mInterstitialAd: InterstitialAd
    /**
     * 0-based position shared by clips and verses, so both arrays are read at the same index for
     * the same step.
     */
    var index:Int?=null
    /**
     * Six raw clips, so valid indexes run from 0 to 5; stepping past either end throws, and the
     * callers catch that.
     */
    var clips =arrayOf(R.raw.s2_1, R.raw.s2_2,R.raw.s2_3,R.raw.s2_4,R.raw.s2_5,R.raw.s2_6)
    var sound:MediaPlayer?=null
    var s: Int = 0

    var playing = true
    var looping = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        setContentView(R.layout.s1)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        AdmobAds.loadNativeAds( this, null)
        // Spinners select position 0 by default, so the start shows "1" and the end, listed in
        // descending order, shows "6": the whole set.
        var firstNumbers = arrayOf("1","2","3","4","5","6")
        var firstSpinner = findViewById<Spinner>(R.id.sp_first)
        var firstAdapter : ArrayAdapter<String>? = null
        firstAdapter = ArrayAdapter(this,android.R.layout.simple_list_item_1,firstNumbers)
        firstSpinner.adapter = firstAdapter

        var endNumbers = arrayOf("6","5","4","3","2","1")
        var endSpinner = findViewById<Spinner>(R.id.sp_end)
        var endAdapter:ArrayAdapter<String>? = null
        endAdapter  = ArrayAdapter(this,android.R.layout.simple_list_item_1,endNumbers)
        endSpinner.adapter =endAdapter

        // The empty listener makes the range panel clickable, so it takes taps instead of passing
        // them to the views beneath it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {  }
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                findViewById<LinearLayout>(R.id.ll_listen).visibility=View.VISIBLE

            }

        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                findViewById<LinearLayout>(R.id.ll_listen).visibility=View.GONE
            }

        })
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Stop the current clip before playRange() restarts from the range chosen in the
                // spinners.
                sound!!.stop()
                findViewById<LinearLayout>(R.id.ll_listen).visibility=View.GONE
                findViewById<ImageView>(R.id.replayy).visibility=View.GONE
                playRange()

            }

        })
        // The pulse animation is attached to the apply button, img_shose, to draw attention to it.
        pulse = AnimationUtils.loadAnimation(this,R.anim.animaa_one)
        this.findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)




        mInterstitialAd = InterstitialAd(this)
        // set the ad unit ID
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        // Each closed ad triggers a new load, so an ad can be ready for the next back press.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
        nameFont = Typeface.createFromAsset(getAssets(), "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).setTypeface(nameFont)
        findViewById<TextView>(R.id.s_name).setText("الناس")
        textFont = Typeface.createFromAsset(getAssets(), "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface(textFont)
        val manager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Playback starts at once with the first clip, before any range is chosen, and focus is
        // requested before start().
        index=0
        verses = getResources().getStringArray(R.array.s2)

        findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
        requestAudioFocus()
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()

        findViewById<ImageView>(R.id.pforward).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                playNext()
            }

        })

        findViewById<ImageView>(R.id.ppack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                playPrevious()
            }

        })


        // Auto-advance: each finished clip moves to the next one through playNext().
        sound!!.setOnCompletionListener (object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(p0: MediaPlayer?) {
                playNext()
            }

        })

        // Replay reloads from the start spinner but, unlike playRange, doesn't check the end
        // spinner at once. Later completions still reach playNext, which does.
        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                findViewById<ImageView>(R.id.replayy).visibility=View.GONE
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true
                sound!!.stop()
                // The spinner shows 1-based numbers, so "-2+1" maps them to a 0-based index into
                // clips and verses. For example, "3" gives index 2, the third clip.
                index=Integer.parseInt(firstSpinner.selectedItem.toString())-2+1
                findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
                var desc = resources.openRawResourceFd(clips[index!!])
                sound!!.reset()
                sound!!.setDataSource(desc.fileDescriptor, desc.startOffset, desc.declaredLength)
                sound!!.prepare()
                sound!!.start()
                desc.close()
            }

        })

    }
    /**
     * Moves to the next clip, or ends playback at the end spinner's value. The end check runs
     * before index is raised. With end "3" and index 2, 2 + 1 == 3, so no new clip loads and the
     * player is prepared again. MediaPlayer can't start() from its stopped state until prepare()
     * runs, and this is what lets play() restart the current clip. Any exception, such as index 6
     * falling past the six clips, ends playback the same way through the catch. By then index has
     * already moved to 6.
     */
    fun playNext(){
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // The verse text grows from nothing to full size around its centre, and the overshoot
        // makes it briefly exceed full size.
        var scaleAnimation=ScaleAnimation(0f,1f,0f,1f,(Animation.RELATIVE_TO_SELF),0.5f,(Animation.RELATIVE_TO_SELF),0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            var current=index
            var endSpinner=findViewById<Spinner>(R.id.sp_end)
            var last=Integer.parseInt(endSpinner.selectedItem.toString())
            if (current != null) {
                // The end check runs before the next clip is loaded: once the clip numbered
                // index + 1 is the chosen end, it is prepared again for play() and replay shows.
                if (current + 1==last){
                    sound!!.prepare()
                    playing = false
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                    findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
                    return
                }
            }
            index=index!!+1
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
            // The raw resource is opened as a file descriptor with its offset and length because
            // the clip sits inside the APK. The descriptor is closed only after prepare() and
            // start() succeed.
            var desc = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(desc.fileDescriptor, desc.startOffset, desc.declaredLength)
            sound!!.prepare()
            sound!!.start()
            desc.close()
        }catch (e:Exception){
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }

    }
    /**
     * Steps back one clip. At index 0 the new index is -1, so verses.get(-1) throws and the catch
     * restarts clip 0; the first clip repeats instead of wrapping around.
     */
    fun playPrevious(){
        findViewById<ImageView>(R.id.replayy).visibility=View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        var scaleAnimation=ScaleAnimation(0f,1f,0f,1f,(Animation.RELATIVE_TO_SELF),0.5f,(Animation.RELATIVE_TO_SELF),0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            // Index is lowered before anything is read, so if an exception is thrown the catch
            // sets it back to 0 rather than leaving it at -1.
            index=index!!-1
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
            var desc = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(desc.fileDescriptor, desc.startOffset, desc.declaredLength)
            sound!!.prepare()
            sound!!.start()
            desc.close()
        }catch (e:Exception){
            sound!!.stop()
            index=0
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
            var desc = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(desc.fileDescriptor, desc.startOffset, desc.declaredLength)
            sound!!.prepare()
            sound!!.start()
            desc.close()
        }
    }
    /**
     * Gaining focus restores full volume only while the player is not playing. Brief loss pauses,
     * and a loss that allows ducking drops the volume to 0.1.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> if (sound!! != null) {
                if (!sound!!.isPlaying)
                    sound!!.setVolume(1.0f, 1.0f)
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (sound!!.isPlaying) sound!!.stop()
                // After release() this MediaPlayer can't be prepared or started again.
                sound!!.release()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying) sound!!.pause()

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> // Lost focus for a short time, but its ok to keep playing
            // at an attenuated level
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
        }

    }
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Request audio focus for playback
        val result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN)

        // onCreate ignores this result, so playback starts whether or not focus was granted.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }


    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }

    /**
     * Restarts from the start spinner. A start of "3" gives index 3 - 2 + 1 = 2, the third clip.
     * Any exception while loading only shows the replay button.
     */
    fun playRange(){
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        var scaleAnimation=ScaleAnimation(0f,1f,0f,1f,(Animation.RELATIVE_TO_SELF),0.5f,(Animation.RELATIVE_TO_SELF),0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        var firstSpinner=findViewById<Spinner>(R.id.sp_first)
        var first=Integer.parseInt(firstSpinner.selectedItem.toString())
        index=first
        try {
            index=index!!-2+1
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
            var desc = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(desc.fileDescriptor, desc.startOffset, desc.declaredLength)
            sound!!.prepare()
            sound!!.start()
            desc.close()

            // If the check below doesn't match, the clip keeps playing and its completion reaches
            // playNext, which applies the end spinner from then on.
            var current=index
            var endSpinner=findViewById<Spinner>(R.id.sp_end)
            var last=Integer.parseInt(endSpinner.selectedItem.toString())
            if (current != null) {
                // index is 0-based but fEND1 is the raw 1-based spinner value. With end "4",
                // playback stops as soon as the clip at index 4, the chosen start, starts.
                if (current==last){
                    sound!!.stop()
                    sound!!.prepare()
                    playing = false
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                    findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE

                }
            }
        }catch (e:Exception){
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }
    }

    /**
     * After playNext or playRange stops at the range end, playing is false and the player is
     * prepared, so this call starts that clip again from the beginning.
     */
    fun play(view: View) {
        // playing flips on every call, so the button alternates between pause and resume. looop()
        // keeps its own flag, looping.
        if (playing){
            sound!!.pause()
            this@S38.findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        }else{
            sound!!.start()
            this@S38.findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        playing=!playing
    }

    /**
     * Switches the completion listener. When looping is turned on, each finished clip calls
     * start() again and replays from the beginning. When it is turned off, completion goes back to
     * playNext. The rotation wobble runs 100 ms and repeats 10 times, so it plays 11 times in
     * about 1.1 s.
     */
    fun looop(view: View) {
        if (!looping){
            var animator = ObjectAnimator.ofFloat(this@S38.findViewById<ImageView>(R.id.looop),"rotation",5f,5f,5f,-5f,0f)
            animator.setRepeatCount(10)
            animator.setDuration(100)
            animator.start()
            sound!!.setOnCompletionListener {
                this@S38.findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this,"تكرار الاية باستمرار",Toast.LENGTH_SHORT).show()
            this@S38.findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        }else{
            var animator = ObjectAnimator.ofFloat(this@S38.findViewById<ImageView>(R.id.looop),"rotation",5f,5f,5f,-5f,0f)
            animator.setRepeatCount(10)
            animator.setDuration(100)
            animator.start()
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
                override fun onCompletion(p0: MediaPlayer?) {
                    playNext()

                }

            })
            Toast.makeText(this,"ايقاف التكرار والتشغيل التلقائى",Toast.LENGTH_SHORT).show()
            this@S38.findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping=!looping

    }

    /**
     * The interstitial is offered only when audio was still playing at the back press. Otherwise
     * the activity just finishes.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying){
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
     * Focus is abandoned here again because the activity can be destroyed without a back press.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }
    /**
     * Loads a fresh interstitial. onCreate calls it once, and the listener calls it after each ad
     * closes.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()

        mInterstitialAd.loadAd(adRequest)
        }
}
