/*
 * Plays nineteen audio clips in order inside a full-screen activity and shows the matching entry
 * of the string array R.array.s29 next to each clip. One shared position, index, drives both
 * arrays. playNext, playPrevious, playRange and the replay button all stop the single MediaPlayer,
 * point index at a new entry, then reset it, load the raw clip through a file descriptor, prepare
 * it and start it. Two spinners set a start and an end, and playback halts with the replay button
 * shown once the chosen end entry finishes. Audio focus callbacks pause or duck the player, and an
 * interstitial ad is kept loaded for the back button.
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

@Suppress("DEPRECATION")
class S11 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Loaded in onCreate and attached to img_shose, the button that starts the chosen range.
     */
    internal lateinit var pulse: Animation
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    lateinit var audioManager: AudioManager
    /**
     * Raw clips in playback order. Entry i pairs with verses[i], so this array and R.array.s29
     * must keep the same length and order.
     */
    var clips =
        arrayOf(R.raw.s291, R.raw.s292, R.raw.s293, R.raw.s294, R.raw.s295, R.raw.s296, R.raw.s297, R.raw.s298, R.raw.s299, R.raw.s2910, R.raw.s2911, R.raw.s2912, R.raw.s2913, R.raw.s2914, R.raw.s2915, R.raw.s2916, R.raw.s2917, R.raw.s2918, R.raw.s2919)
    var s: Int = 0
    /**
     * True while the pause icon is shown. play() reads it to choose between pause and start, and
     * every navigation method sets it back to true.
     */
    var playing = true
    /**
     * Flipped by looop(). When it is false, finished clips advance through playNext, and when it
     * is true they repeat.
     */
    var looping = false
    /**
     * 0-based position shared by clips and verses, valid from 0 to 18.
     */
    var index: Int? = null
    /**
     * The only player on this screen. Each clip change reuses it through reset() instead of
     * creating a new player.
     */
    var sound: MediaPlayer? = null
    /**
     * Filled from R.array.s29 in onCreate and null before that.
     */
    var verses: Array<out String>? = null
    lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        //  Advertising
        AdmobAds.loadNativeAds(this, null)
        // Nineteen choices, one for each clip in clips. Every item parses with toInt().
        val items = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19")
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items)
        // Position 0 of sp_first is "1" and position 0 of sp_end is "19", so the untouched
        // spinners select the whole range from 1 to 19.
        findViewById<Spinner>(R.id.sp_first).adapter = adapter
        val items2 = arrayOf("19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1")
        val adapter2 = ArrayAdapter(this, android.R.layout.simple_list_item_1, items2)
        findViewById<Spinner>(R.id.sp_end).adapter = adapter2

        // Swallows clicks on the range picker panel
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
            }
        })
        // Opens the range picker panel. img_close_shose hides it again without touching playback.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE
            }
        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            }
        })
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Stops the current clip before playRange() reloads the player from the chosen start
                // entry.
                sound!!.stop()
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
                findViewById<ImageView>(R.id.replayy).visibility = View.GONE
                playRange()
            }
        })
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).animation = pulse

        // Advirtisiting
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }

        requestNewInterstitial()
        // Both fonts come from the app's assets folder and are applied to the title, the range
        // labels and the verse text.
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        val s_name = findViewById<TextView>(R.id.s_name)
        s_name.typeface = nameFont
        s_name.text = "الأعلى"
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface = textFont
        findViewById<TextView>(R.id.tex_listen).typeface = textFont
        findViewById<TextView>(R.id.tex_end).typeface = textFont
        findViewById<TextView>(R.id.tex_first).typeface = textFont
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Starts at the first entry so the text and the clip match before any button is pressed.
        // Focus is requested before start() so that focus changes reach this listener while the
        // clip plays.
        index = 0
        verses = resources.getStringArray(R.array.s29)
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        requestAudioFocus()
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()

        findViewById<ImageView>(R.id.pforward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                playNext()
            }
        })

        findViewById<ImageView>(R.id.ppack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                playPrevious()
            }
        })
        // Auto-advance is the default: each finished clip moves on through playNext until the end
        // value is reached. looop() swaps this listener out and later puts an equivalent one back.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                playNext()
            }
        })
        // Restarts from the chosen start entry. sp_end is not read here, so stopping at the end is
        // left to playNext through the completion listener.
        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<ImageView>(R.id.replayy).visibility = View.GONE
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true
                sound!!.stop()
                val first = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
                // Maps the 1-based spinner value to a 0-based array position. For example, picking
                // "1" gives index 0 and picking "19" gives 18, the last entry of clips.
                index = first - 2 + 1
                findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
                val afd = resources.openRawResourceFd(clips[index!!])
                // reset() returns the stopped player to the idle state that setDataSource
                // requires, and the descriptor is closed only after the clip has been prepared and
                // started.
                sound!!.reset()
                sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                sound!!.prepare()
                sound!!.start()
                afd.close()
            }
        })
    }

    /**
     * Advances one entry or ends the range. With start 3 and end 7, once entry 7 finishes, index
     * is 6 and number is 7, so the end check matches and playback halts with replay shown.
     */
    fun playNext() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val ani = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        ani.setDuration(600)
        ani.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(ani)
        try {
            // The entry just played is number index + 1 in the 1-based end spinner. When it is the
            // chosen end, it is prepared again for play() and the replay button is shown.
            val number = index!! + 1
            val end = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()
            if (number == end) {
                // A stopped MediaPlayer has to be prepared before start() will run again, so this
                // lets play() resume the same clip later.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                return
            }
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }
    }

    /**
     * Steps back one entry and always clears the replay button, because moving backward leaves the
     * end-of-range state.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val ani = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        ani.setDuration(600)
        ani.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(ani)
        try {
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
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
            AudioManager.AUDIOFOCUS_GAIN -> if (sound != null) { // restore the volume
                if (!sound!!.isPlaying) sound!!.setVolume(1.0f, 1.0f)
            }
            // Permanent loss stops the player if it is running and then releases it.
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying)
                    sound!!.stop()
                sound!!.release()
            }
            // Transient loss pauses the player but leaves playing and the icon unchanged.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying)
                sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                // lower the volume, keep playing
                if (sound!!.isPlaying)
                    sound!!.setVolume(0.1f, 0.1f)
        }

    }

    /**
     * Stores the AudioManager in the field that removeAudioFocus reads, so it has to run first.
     * onCreate calls it before a back press or onDestroy can reach removeAudioFocus. Returns true
     * only when focus is granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, // Use the music stream.
                AudioManager.STREAM_MUSIC, // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Throws if audioManager was never set, because the field is lateinit.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }

    /**
     * Starts the range chosen in the picker panel from the sp_first entry. On later clips,
     * playNext compares against sp_end.
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val ani = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        ani.setDuration(600)
        ani.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(ani)
        val first = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
        index = first
        try {
            // Same 1-based to 0-based mapping as the replay button. Picking "5" starts playback at
            // clips[4] and verses[4].
            index = first - 2 + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
            val current = index
            // sp_end lists values in descending order, but selectedItem is the text itself, so
            // position has no effect on the number read.
            val end = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()
            if (current == end) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
        }
    }

    /**
     * When playing is true the clip is treated as playing and gets paused. Otherwise playback resumes,
     * and the icon is swapped to match. looop() keeps its own flag, looping.
     */
    fun play(view: View) {
        // Pause keeps the playback position, so a later start() continues from the same spot
        // instead of restarting the clip.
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
     * Toggles repeat for the current clip. The wobble goes through 5, 5, 5, -5 and 0 degrees in
     * 100 ms, and repeatCount 10 gives eleven runs, about 1.1 seconds in total.
     */
    fun looop(view: View) {
        if (!looping) {
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.setDuration(100)
            animator.start()
            // After completion, MediaPlayer.start() plays the same clip again from the beginning,
            // so the entry repeats until looping is turned off.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                    sound!!.start()
                }
            })
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.setDuration(100)
            animator.start()
            // Installs the same auto-advance behaviour that onCreate set up.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    playNext()
                }
            })
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    /**
     * Gives up audio focus first. The interstitial is shown only if a clip was playing at that
     * moment and the ad has finished loading. Either way the activity finishes.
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

    /**
     * Also abandons focus here, because onDestroy can run without onBackPressed, for example when
     * the system finishes the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    /**
     * Builds a default request. It is called once in onCreate and again after each ad is closed.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()

        mInterstitialAd.loadAd(adRequest)
    }
}
