/*
 * Plays five raw audio clips in order, showing the matching string from a resource array for each
 * one, and lets the user choose a start track and an end track with two spinners. One MediaPlayer,
 * sound, is created in onCreate and reused by playNext, playPrevious, playRange and the replay
 * button. Each of them stops it, resets it, loads the clip at index through a raw resource
 * descriptor, then prepares and starts it. All of them share index and playing; play() reads
 * playing to pick pause or resume, and looop swaps the completion listener between restarting the
 * same clip and calling playNext. Audio focus is requested before the first clip and given up on
 * back and in onDestroy, and an interstitial ad is reloaded after each close and shown on back
 * only while audio is playing.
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

class s29 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {



    /**
     * The single player every play method reuses. It is set in onCreate, and it is released on
     * AUDIOFOCUS_LOSS and in onDestroy.
     */
    var sound: MediaPlayer? = null
    /**
     * Track order is the list order. index is zero-based into this array and into verses, so
     * valid values are 0..4.
     */
    var clips = arrayOf(R.raw.s11_1,R.raw.s11_2,R.raw.s11_3,R.raw.s11_4,R.raw.s11_5)

    /**
     * Null until onCreate sets it to 0. playNext adds one, playPrevious subtracts one, and
     * playRange and the replay button set it to the sp_first number minus one.
     */
    var index: Int? = null
    var s:Int = 0
    internal lateinit var pulse: Animation
    /**
     * True while playing, so the next play pauses. looop keeps its own flag, looping.
     */
    var playing = true
    /**
     * Starts false, so the first looop tap installs the repeat listener. looop flips it at the end
     * of every tap.
     */
    var looping = false


    /**
     * Read from R.array.s11 and indexed with the same index as clips, so it needs an entry for
     * every index the controls can reach.
     */
    var verses: Array<String>? = null

    /**
     * Assigned only inside requestAudioFocus. removeAudioFocus reads it, so it depends on onCreate
     * having called requestAudioFocus first.
     */
    lateinit var audioManager: AudioManager

    /*ADS*/
    lateinit var mInterstitialAd: InterstitialAd
    /**
     * Both fonts are loaded from assets in onCreate and used only to style the title and the range
     * panel labels.
     */
    lateinit var nameFont:Typeface
    lateinit var textFont:Typeface

    /**
     * Builds the screen, fills the two spinners, wires every button, prepares the ad, and starts
     * track 0 with its text shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdmobAds.loadNativeAds(this,null)
        /*spinners*/
        val firstNumbers= arrayOf<String>("1","2","3","4","5")

        // Start choices are one-based track numbers from "1" to "5". playRange and the replay
        // button turn the choice into index by subtracting one.
        val firstAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)

        val firstSpinner = findViewById<Spinner>(R.id.sp_first)
        firstSpinner.adapter = firstAdapter
        // End choices run from "5" down to "1", so the default selection at position 0 is "5", the
        // last track. playNext stops when index plus one equals the chosen value.
        val endNumbers= arrayOf<String>("5","4","3","2","1")

        val endAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)

        val endSpinner = findViewById<Spinner>(R.id.sp_end)
        endSpinner.adapter = endAdapter

        // Setting a listener makes the panel clickable, so it takes its own taps even though the
        // handler does nothing.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
            }
        })
        // shose_a opens the range panel, img_close_shose only hides it, and img_shose hides it and
        // applies the chosen range.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE
            }
        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            }
        })
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                // Stops the current track before playRange loads the chosen start track into the
                // same player.
                sound!!.stop()
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
                findViewById<ImageView>(R.id.replayy).visibility=View.GONE
                playRange()
            }
        })
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)

        // The pulse animation is attached to the apply button of the range panel.
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

        // Loads a new ad each time one is closed, so a later back press can find a loaded ad.
        mInterstitialAd.adListener = object : AdListener() {
            override
            fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
        // Typeface.createFromAsset reads the font file from the app's assets folder by path.
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).setTypeface(nameFont)
        findViewById<TextView>(R.id.s_name).text = "الفيل"
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface(textFont)


        /*Media Player*/
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index=0
        verses = getResources().getStringArray(R.array.s11)
        findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]
        // Starts track 0 right away. The first completion then advances through playNext().
        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start() can follow at
        // once without prepare().
        sound = MediaPlayer.create(this, clips[index!!])

        sound!!.start()
        findViewById<ImageView>(R.id.pforward).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                playNext()
            }
        })
        findViewById<ImageView>(R.id.ppack).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                playPrevious()
            }
        })


        // looop later replaces this listener and can put it back.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override
            fun onCompletion(mp: MediaPlayer) {
                playNext()
            }
        })

        // Restarts from the track chosen in sp_first, the same way playRange does, but without
        // checking sp_end.
        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                findViewById<ImageView>(R.id.replayy).visibility=View.GONE
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true
                sound!!.stop()

                // For example, choosing "3" gives 3 - 2 + 1 = 2, which is the third clip.
                index = firstSpinner!!.selectedItem.toString().toInt()-2+1

                findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]

                // reset() returns the player to idle, which setDataSource needs. prepare() runs
                // synchronously before start(), and the descriptor is closed only after playback
                // has begun.
                val afd =resources.openRawResourceFd((clips.get(index!!)))
                sound!!.reset()
                sound!!.setDataSource(afd.fileDescriptor,afd.startOffset, afd.declaredLength)


                sound!!.prepare()
                sound!!.start()
                afd.close()

            }

        })

    }




    /*Play Fun*/

    fun playNext() {

        // Stops the current clip. The method then either ends at the chosen end track or loads the
        // clip at index + 1.
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Scales the verse text from nothing to full size around its centre over 600 ms, and the
        // overshoot makes it pop past full size before settling.
        val scale = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scale.duration = 600

        val interpolator = OvershootInterpolator()

        scale.interpolator = interpolator
        findViewById<TextView>(R.id.tex_soar).startAnimation(scale)


        try {
            // Compares the zero-based index plus one with the one-based number chosen in sp_end.
            // When they are equal, the track just played is prepared again for play and replay
            // is offered.
            var number=index!! + 1
            // With the default end "5", index 4 gives number 5, and playback stops after the last
            // clip. With end "3", it stops after index 2.
            var end= findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()

            if (number==end) {
                // prepare() after stop() puts the same clip back in the prepared state, so a later
                // tap on play() starts it again from the beginning.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                return
            }
            index=index?.plus(1)
            findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]

            val afd =resources.openRawResourceFd((clips.get(index!!)))
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor,afd.startOffset, afd.declaredLength)


            sound!!.prepare()
            sound!!.start()
            afd.close()
        }catch (e: Exception) {
            // Any exception in the try, such as an index past the end of verses or clips, ends
            // playback the same way reaching the end track does.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }
    }

    /*
     * Privus Fun
     * */
    fun playPrevious() {
        // The replay button is hidden because playback carries on with the earlier track.
        findViewById<ImageView>(R.id.replayy).visibility=View.GONE
        sound!!.stop()

        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scale = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scale.duration = 600
        val interpolator = OvershootInterpolator()

        scale.interpolator = interpolator
        findViewById<TextView>(R.id.tex_soar).startAnimation(
            scale
        )
        try {
            // From index 0 this gives -1. verses[-1] then throws, and the catch reloads track 0
            // instead.
            index=index?.minus(1)
            findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]

            val afd =resources.openRawResourceFd((clips.get(index!!)))
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor,afd.startOffset, afd.declaredLength)


            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            sound!!.stop()
            // Going back from the first track lands on track 0 and plays it again from the start.
            index=0
            findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]

            val afd =resources.openRawResourceFd((clips.get(index!!)))
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor,afd.startOffset, afd.declaredLength)


            sound!!.prepare()
            sound!!.start()
            afd.close()
        }
    }

    /**
     * Turns audio focus events into volume, pause or stop calls on sound.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> if (sound!! != null) {
                if (!sound!!.isPlaying) sound!!.setVolume(1.0f, 1.0f)
            }
            // lost focus for a short time, but it's ok to keep playing
            // at an attenuated level
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying) sound!!.setVolume( 0.1f, 0.1f)
            // lost focus for a short time: pause playback
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying) sound!!.pause()
            // lost focus for an unbounded amount of time:
            // stop playback and release media player
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()
                sound!!
            }
        }
    }

    /**
     * Asks for lasting focus on the music stream and returns true only if the request is granted.
     * onCreate ignores the result, so playback starts either way.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(
            this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Called from both onBackPressed and onDestroy, so leaving with back gives up focus twice.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(
            this
        )
    }

    /*Play from the track chosen in the first spinner*/
    fun playRange() {
        var first: Int?=0

        sound!!.stop()

        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scale = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scale.duration = 600

        val interpolator = OvershootInterpolator()

        scale.interpolator = interpolator
        findViewById<TextView>(R.id.tex_soar).startAnimation(scale)

        // For example, choosing "2" gives 2 - 2 + 1 = 1, so the second clip plays.
        first= findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
        index=first
        try {
            index=index!! -2+1

            findViewById<TextView>(R.id.tex_soar).text=verses!![index!!]

            val afd =resources.openRawResourceFd((clips.get(index!!)))
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor,afd.startOffset, afd.declaredLength)


            sound!!.prepare()
            sound!!.start()
            afd.close()


            first=index
            // The zero-based index against the raw end number: a start one past the end stops at
            // once.
            var end= findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()

            // For example, start "4" gives 3, and with end "3" the clip that just started is
            // stopped at once and prepared again for replay.
            if (first==end) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }
        }catch (e: Exception) {
            // On failure only the replay button is shown. playing stays true and the pause icon
            // stays in place.
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
        }
    }

    /*Pause,Play Fun*/
    fun play(v:View){

        // When playing is true the track is playing, so a tap pauses it. Otherwise it resumes.
        if (playing){
            // pause() keeps the position, so the start() on the other branch resumes where
            // playback stopped.
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        }else{
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        // The flag is flipped after the player call, so it matches the state this tap has just
        // set.
        playing=!playing
    }
    /*Toggle repeating the current track*/
    fun looop(v:View){
        if (!looping){
            // Wobbles the loop icon through the rotation keyframes 5, 5, 5, -5 and 0 over 100 ms.
            // A repeatCount of 10 runs it 11 times, about 1.1 seconds.
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f,0f)
            animator.repeatCount = 10;
            animator.setDuration(100);
            animator.start();
            // Once a clip completes, start() plays the same clip again from the start. The other
            // play methods leave this listener alone, so repeat stays on when the track changes.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override
                fun onCompletion(mp: MediaPlayer) {
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                    sound!!.start()
                }
            })
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        }else{
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f,0f)
            animator.repeatCount = 10;
            animator.setDuration(100);
            animator.start();
            // Back to the default listener: a finished track advances through playNext().
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override
                fun onCompletion(mp: MediaPlayer) {
                    playNext()
                }
            })
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    override fun onBackPressed() {
        removeAudioFocus()
        // The ad is shown only when audio was playing and an ad has loaded. The activity finishes
        // in every case.
        if (sound!!.isPlaying){
            sound!!.stop()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }

            finish()
        }else finish()
    }

    /**
     * Frees the player's native resources when the activity goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }
    /*Ads*/
    private fun requestNewInterstitial() {
        // Each call starts a new asynchronous load, and isLoaded in onBackPressed reports whether
        // one has finished.
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)

    }
}
