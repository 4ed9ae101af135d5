/*
 * Plays five raw audio clips one after another while showing the matching string from a resource
 * array, in a full-screen activity. A single MediaPlayer is created in onCreate and reused:
 * playNext, playPrevious, playRange and the replay button each reset it, load clips[index] through
 * a raw resource descriptor, prepare it and start it, while index keeps the shown text and the
 * clip in step. A finished clip triggers playNext, or restarts the same clip once looop turns
 * repeat mode on. Two spinners give a 1-based start and end clip for range playback. The playing
 * flag follows the play/pause icon, and audio focus and interstitial ads are handled around the
 * activity lifecycle.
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
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.s1.*

class S21 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {

    // Loaded in onCreate and attached to img_shose, the button that starts range playback.
    internal lateinit var pulse: Animation
    // The one player shared by every playback method. It is created in onCreate and afterwards
    // only reset and reloaded, so each method dereferences it with !!.
    var sound: MediaPlayer?=null
    // verses and this array are read with the same index, so entry i of each must belong to the
    // same verse.
    var clips = arrayOf(R.raw.s191, R.raw.s192, R.raw.s193, R.raw.s194, R.raw.s195)
    // Filled from R.array.s19 in onCreate and read at index, so the shown text follows the clip
    // being played.
    var verses: Array<String>?=null
    // Zero-based position of the current clip, 0 to 4 in normal use. The spinners hold 1-based
    // numbers, so callers subtract one when they convert.
    var index:Int?=null
    lateinit var audioManager: AudioManager
    lateinit var mInterstitialAd: InterstitialAd
    var s: Int = 0
    // Mirrors the pplay icon: true shows the pause icon while audio runs, and play() flips it.
    var playing: Boolean=true
    // Repeat-mode flag toggled by looop(). False means a finished clip advances to the next one.
    var looping = false
    lateinit var textFont: Typeface
    lateinit var nameFont: Typeface


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdmobAds.loadNativeAds(this,null)
           //spinnar frist------------------------------------------------------------------------
        val first = arrayOf("1", "2", "3", "4", "5")
        // The start spinner lists 1 to 5 and the end spinner 5 to 1, so by default each shows its
        // first item ("1" and "5"), which covers every clip.
        sp_first.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, first)
        //spinnar end------------------------------------------------------------------------
        val end = arrayOf("5", "4", "3", "2", "1")
        sp_end.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, end)
        // Setting any listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views behind it.
        ll_listen.setOnClickListener{}
        // Opens the range panel. img_close_shose below hides it again.
        shose_a.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
              this@S21.ll_listen.setVisibility(View.VISIBLE)
            }
        })
        img_close_shose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@S21.ll_listen.setVisibility(View.GONE)
            }
        })


        // Starts the chosen range. The replay button is hidden because a new run begins.
        img_shose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@S21.sound!!.stop()

                this@S21.ll_listen.setVisibility(View.GONE)
                this@S21.replayy.setVisibility(View.GONE)
                this@S21.playRange()
            }
        })
        //anmation start -----------------------------------------------------------------------------\\
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        img_shose.animation = pulse

        //interstatoral add--------------------------------------------------------------------------
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // Loads another ad each time one is closed, so a later back press can show a fresh one.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        //font arabic --------------------------------------------------------------------
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        s_name.setTypeface(nameFont)
        s_name.text = "القدر"

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        tex_shose.setTypeface(textFont)
        tex_listen.setTypeface(textFont)
        tex_end.setTypeface(textFont)
        tex_first.setTypeface(textFont)

        //setspiker
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Playback always opens on the first clip, whatever the spinners show.
        index = 0
        verses = resources.getStringArray(R.array.s19)
        tex_soar.text = verses!![index!!]
        // Focus is requested before the first start so that focus changes reach
        // onAudioFocusChange.
        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start can follow at
        // once. Later clips are loaded by hand through reset, setDataSource and prepare.
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        pforward.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@S21.playNext()
            }
        })
        ppack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@S21.playPrevious()
            }
        })
        // Auto-advance by default: each finished clip moves on to the next. looop replaces this
        // listener.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                this@S21.playNext()
            }
        })
        // Replay restarts from the start spinner's choice. For example, "3" becomes index 2, the
        // third clip and string. The end choice is checked only when clips complete in playNext.
        replayy.setOnClickListener {

         this@S21.replayy.setVisibility(View.GONE)
         findViewById<View>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
         playing = true
         this@S21.sound!!.stop()
         this@S21.index = Integer.parseInt(this@S21.sp_first.selectedItem.toString())
         // The net effect is minus one, turning the 1-based spinner value into a zero-based index.
         this@S21.index = this@S21.index!! - 2 + 1
         this@S21.tex_soar.text = verses!![this@S21.index!!]

         // A descriptor with offset and length lets the same player switch clips without creating
         // a new MediaPlayer.
         val afd = this@S21.resources.openRawResourceFd(this@S21.clips[this@S21.index!!])

         // reset returns the player to the idle state, which setDataSource requires.
         this@S21.sound!!.reset()
         this@S21.sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)

         this@S21.sound!!.prepare()

         this@S21.sound!!.start()
         afd.close()
         }
    }

    // Used both by the forward button and by the completion listener. It either ends the range or
    // loads and starts the following clip.
    fun playNext() {
        sound!!.stop()
        findViewById<View>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // A pop-in scale from zero to full size around the centre, lasting 600 ms with overshoot,
        // so the text visibly bounces as it changes. playPrevious and playRange use the same
        // animation.
        val scaleAnimation =
            ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        val overshootInterpolator = OvershootInterpolator()
        scaleAnimation.interpolator = overshootInterpolator
        tex_soar.startAnimation(scaleAnimation)
            try {
                // Example: with the end spinner on "3" and index 2, 2 + 1 equals 3, so playback
                // stops after the third clip. With index 1, it moves on to index 2.
                val current = this.index

                if (current!= null ) {
                    // Playback stops here once the clip just played is the one chosen in sp_end
                    // (1-based); it is prepared again for play() and the replay button appears.
                    if (current + 1 == Integer.parseInt(this.sp_end.getSelectedItem().toString())) {
                        sound!!.prepare()
                        playing = false
                        findViewById<View>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                        replayy.setVisibility(View.VISIBLE)
                        return
                    }
                }
                // Stepping past the last clip (index 5 with five entries) throws inside this try.
                // The catch then shows replay and leaves index at 5, so playPrevious() steps back to 4.
                this.index = this.index!! + 1
                this.tex_soar.text = verses!![this.index!!]
                val afd = this.resources.openRawResourceFd(this.clips[this.index!!])

                this.sound!!.reset()
                this.sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                this.sound!!.prepare()

                this.sound!!.start()
                afd.close()

            } catch (e: Exception) {
                // The same paused state as the end-of-range branch, reached here when there is no
                // further clip to load.
                sound!!.prepare()
                playing = false
                findViewById<View>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

                replayy.setVisibility(View.VISIBLE)
            }



    }
    // Steps back one clip. The replay button is hidden and the pause icon shown because playback
    // resumes.
    fun playPrevious() {
        replayy.setVisibility(View.GONE)
        this.sound!!.stop()
        findViewById<View>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation =
            ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        val overshootInterpolator = OvershootInterpolator()
        scaleAnimation.interpolator = overshootInterpolator
        tex_soar.startAnimation(scaleAnimation)
        try {
            // Going below 0 throws on verses[-1]. The catch then restarts from the first clip
            // instead of staying at a negative index.
            this.index = this.index!! - 1
            tex_soar.text = verses!![this.index!!]
            val afd = this.resources.openRawResourceFd(this.clips[this.index!!])

            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()

            sound!!.start()

            afd.close()
        } catch (e: Exception) {
            // Fallback that reloads clip 0. For example, pressing back on the first clip turns
            // index 0 into -1, which throws, and the first clip then plays again from its start.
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

    //requst focus audio...................................................
    //focus audio...--------------------------------------------------------------//
    override fun onAudioFocusChange(mAudioFocus: Int) {
        // Reacts to focus changes for the request made in requestAudioFocus.
        when (mAudioFocus) {

            // Volume is set back to full only while the player is not playing.
            AudioManager.AUDIOFOCUS_GAIN -> {
                //restore the volume
                if (sound!! != null) {
                    if (!sound!!.isPlaying) {
                        sound!!.setVolume(1f, 1f)
                    }
                }

            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                //Lose focus for a short time, but it's ok to keep playing
                //at an attenuated level
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> //Lose focus for a short time
                if (sound!!.isPlaying) sound!!.pause()

            // Permanent loss stops and releases the player, and the field keeps the released
            // instance.
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Lose focus
                if (sound!!.isPlaying) sound!!.stop()

                sound!!.release()

                sound!!
            }

        }

    }

    // Asks for long-term focus on the music stream, with this activity as the listener. Returns
    // true only when focus is granted at once.
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun removeAudioFocus(): Boolean {
        // Gives up focus. It is called both from onBackPressed and from onDestroy.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }
    //..................................................................................//
    // replay ....1

    fun playRange() {
        // Plays from the start spinner's clip. Each clip completion then runs playNext, which
        // applies the end choice.
        sound!!.stop()
        findViewById<View>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val scaleAnimation =
            ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        val overshootInterpolator = OvershootInterpolator()
        scaleAnimation.interpolator = overshootInterpolator
        tex_soar.startAnimation(scaleAnimation)
        // The spinner value is 1-based. For example, "4" becomes index 3 after the next step.
        this.index = Integer.parseInt(sp_first.selectedItem.toString())
        try {
            this.index = this.index!! - 2 + 1
            tex_soar.text = verses!![this.index!!]
            val afd = this.resources.openRawResourceFd(this.clips[this.index!!])

            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)

            sound!!.prepare()

            sound!!.start()
            afd.close()
            // Example: start "4" gives index 3, and end "3" matches 3, so the clip is stopped
            // straight after starting.
            val current = this.index

            if (current!= null) {
                // If the start choice lies one past the end choice, the clip is stopped straight
                // away and replay is offered.
                if (current == Integer.parseInt(this.sp_end.getSelectedItem().toString())) {
                    sound!!.stop()
                    sound!!.prepare()
                    playing = false
                    findViewById<View>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                    replayy.setVisibility(View.VISIBLE)
                }
            }
        } catch (e: Exception) {

            // Any failure while loading leaves playback idle and offers only the replay button.
            replayy.setVisibility(View.VISIBLE)
        }


    }

    // Pauses or resumes the current clip and swaps the pplay icon to match.
    fun play(view: View) {
        // playing is true while a clip plays; looop() keeps its own flag, looping.
        if (playing) {
            sound!!.pause()
            findViewById<View>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

        } else {

            sound!!.start()
            findViewById<View>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        // The flag is flipped after the action, so the next call does the opposite.
        playing = !playing
    }

    // Switches between repeating the current clip and auto-advancing, replacing the player's
    // completion listener each time.
    fun looop(view: View) {

        // When looping is off, each completion now restarts the same clip (repeat mode).
        // Otherwise completion goes back to advancing through playNext().
        if (!looping) {

            // A short wiggle of the loop button. It rotates through 5, 5, 5, -5 and 0 degrees in
            // 100 ms and runs 11 times in all, about 1.1 s.
            val animator = ObjectAnimator.ofFloat(findViewById<View>(R.id.looop), "rotation",
                *floatArrayOf(5f, 5f, 5f, -5f, 0f))
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    findViewById<View>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                    // A player whose clip has completed restarts from the beginning on start(), so
                    // the same clip repeats without reloading.
                    sound!!.start()

                }
            })

            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<View>(R.id.looop).setBackgroundResource(R.drawable.rep1)


        } else {

            val animator = ObjectAnimator.ofFloat(findViewById<View>(R.id.looop), "rotation",
                *floatArrayOf(5f, 5f, 5f, -5f, 0f))
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            // Puts back the auto-advance behaviour that onCreate installed.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    playNext()
                }
            })

            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<View>(R.id.looop).setBackgroundResource(R.drawable.rep2)

        }
        looping = !looping
    }
//interstatonal add and on finish-------------------------------------------------------------------
    override fun onBackPressed() {
        // Focus is given up before the activity finishes.
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            // The interstitial appears only when a clip was playing at the time and an ad has
            // finished loading.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
            finish()
        } else
            finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        // Frees the shared player. No playback method may run after this.
        sound!!.release()
    }

    // Sends a default ad request. It is called from onCreate and after each ad is closed.
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }
}
