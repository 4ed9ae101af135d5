/*
 * Plays a sequence of three audio clips, each paired with a text line from a string array, in a
 * full-screen activity with controls for play/pause, next, back, loop and range. The index field
 * ties the controls together. playNext, playPrevious, playRange and the replay handler each move
 * index, show verses at that index and load clips at that index into the one shared MediaPlayer
 * through reset, setDataSource, prepare and start. Two spinners choose the first and last clip of
 * a range, and the completion listener either advances to the next clip or restarts the same one,
 * as looop decides. Audio focus is requested at creation and abandoned on Back and on destroy, and
 * a new interstitial ad is requested after each one closes.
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

class S32 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Current 0-based position in both verses and clips, set to 0 in onCreate. playNext can leave
     * it at 3, one past the end, and playPrevious briefly sets it to -1 before its catch resets
     * it.
     */
    var index: Int? = null
    var verses: Array<String>? = null
    /**
     * Clip resource ids, read in parallel with verses; its size of 3 bounds every index access.
     */
    var clips=  arrayOf( R.raw.s8_1, R.raw.s8_2, R.raw.s8_3)
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    var s: Int = 0
    /**
     * The single player reused for every clip; each move loads the new clip into it rather than
     * creating another.
     */
    var sound: MediaPlayer? = null
    /**
     * Assigned in requestAudioFocus, not by the local of the same name in onCreate, so
     * removeAudioFocus relies on requestAudioFocus having run first.
     */
    lateinit var audioManager: AudioManager
    lateinit var mInterstitialAd: InterstitialAd
    /**
     * playing is true while a clip plays, so the next play() pauses. looop() keeps its own flag, looping.
     */
    var playing = true
    /**
     * True while the completion listener restarts the current clip instead of calling playNext.
     */
    var looping = false
    internal lateinit var pulse: Animation

    override fun onCreate(instanceState: Bundle?) {
        super.onCreate(instanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdmobAds.loadNativeAds(this, null)

        // Each spinner selects position 0 by default. Because sp_end lists its values in reverse,
        // the default range runs from "1" to "3" and covers all three clips.
        val spinnerArray = arrayOf("1","2","3")
        val sp_first = findViewById<Spinner>(R.id.sp_first)
        val spinnerArrayAdapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1, spinnerArray
        )
        sp_first.adapter = spinnerArrayAdapter
        val spinnerArray1 = arrayOf("3","2","1")
        val sp_end = findViewById<Spinner>(R.id.sp_end)
        val spinnerArrayAdapter1 = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1, spinnerArray1
        )
        sp_end.adapter = spinnerArrayAdapter1
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {

        }
        // Opens the range panel ll_listen; img_close_shose hides it again without changing
        // playback.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val ll_listen = findViewById<LinearLayout>(R.id.ll_listen)
                ll_listen.visibility = View.VISIBLE
            }
        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val ll_listen = findViewById<LinearLayout>(R.id.ll_listen)
                ll_listen.visibility = View.GONE
            }
        })
        // Confirms the range: hides the panel and the replay button, then playRange restarts from
        // the clip chosen in sp_first.
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                sound!!.stop()
                val ll_listen = findViewById<LinearLayout>(R.id.ll_listen)
                ll_listen.visibility = View.GONE
                val replayy = findViewById<ImageView>(R.id.replayy)
                replayy.visibility = View.GONE
                playRange()
            }
        })

        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)
        // An interstitial is requested here and again in onAdClosed, so after each close a fresh
        // one can load for onBackPressed.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId ="ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.adListener = object : AdListener() {

            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }

        requestNewInterstitial()
        // fonts
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        val s_name = findViewById<TextView>(R.id.s_name)
        s_name.setTypeface(nameFont)

        ///////تغيير اسم السورة///////////////////
        s_name.text = "الكوثر"
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        val tex_shose = findViewById<TextView>(R.id.tex_shose)
        tex_shose.setTypeface(textFont)
        val tex_listen = findViewById<TextView>(R.id.tex_listen)
        tex_listen.setTypeface(textFont)
        val text_end = findViewById<TextView>(R.id.tex_end)
        text_end.setTypeface(textFont)
        val text_first = findViewById<TextView>(R.id.tex_first)
        text_first.setTypeface(textFont)
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // verses is read with the same index as clips, so it needs at least as many entries as
        // clips uses.
        index = 0
        verses = resources.getStringArray(R.array.s8)
        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
        // Focus is requested before the first start; the grant result is not checked, so playback
        // begins either way.
        requestAudioFocus()
        // create() returns a player that is already prepared, so start can follow directly; later
        // clips go through reset and prepare instead.
        sound = MediaPlayer.create(this, clips[index!!])
        //start
        sound!!.start()



        ///for right to left
        val pforward = findViewById<ImageView>(R.id.pforward)
        pforward.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                playNext()

            }
        })
        ///for left to rights
        val ppack = findViewById<ImageView>(R.id.ppack)
        ppack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                playPrevious()

            }
        })


        //onCompletion
        sound!!.setOnCompletionListener { mp -> playNext() }
        ///here for replay/////////////
        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val replayy = findViewById<ImageView>(R.id.replayy)
                replayy.visibility = View.GONE
                // Mirrors playRange without its scale animation, try block or sp_end check,
                // restarting at the clip chosen in sp_first.
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true
                sound!!.stop()
                val sp_first = findViewById<Spinner>(R.id.sp_first)
                val s: String = sp_first.getSelectedItem().toString()
                val first: Int
                // Same mapping as playRange, split over two lines: "2" gives 0, then 1.
                first = s.toInt()- 2
                val pos = first + 1
                index = pos
                findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
                val res = resources
                val clip = clips[index!!]
                val afd = res.openRawResourceFd(clip)
                // reset returns the player to idle so a new data source can be set; prepare must
                // then complete before start.
                sound!!.reset()
                sound!!.setDataSource(
                    afd.fileDescriptor, afd.startOffset,
                    afd.declaredLength
                )
                sound!!.prepare()
                sound!!.start()
                afd.close()
            }
        })

    }


    ///for play/////////////
    fun playNext() {


        // Stops the current clip first, so the pause icon and playing flag set next describe the
        // clip about to start.
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Grows the text from zero to full size around its own centre (pivot 0.5, 0.5) over 600
        // ms; the overshoot interpolator pushes it briefly past full size.
        val scale = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f
        )
        scale.duration = 600
        scale.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scale)
        try {
            val sp_end = findViewById<Spinner>(R.id.sp_end)
            val s: String = sp_end.getSelectedItem().toString()
            val last: Int
            last = s.toInt()

            // Stops once the clip numbered index + 1, the 1-based sp_end value, has played. With
            // end "3" that is after index 2, the last clip; it is prepared again for play().
            if (index != null && index!! + 1 == last) {
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                val replay = findViewById<ImageView>(R.id.replayy)

                replay.visibility = View.VISIBLE
                return
            }
            // Moving past the last entry makes the array access throw, and the catch below shows
            // the replay button instead. index is left one past the end, so Back (playPrevious) steps to
            // the last valid clip.
            index = index!! + 1
            // For example, index 1 becomes 2, which shows verses[2] and loads clips[2].
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val res = resources
            val clip = clips[index!!]
            val afd = res.openRawResourceFd(clip)
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor, afd.startOffset,
                afd.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            // The descriptor is closed only after the player has prepared and started from it.
            afd.close()


        } catch (e: Exception) {
            // Produces the same end state as reaching sp_end: the clip is prepared but paused, the
            // play icon shows and replay appears. For example, from index 2 with end "2", index
            // becomes 3 and clips[3] throws.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            val replay = findViewById<ImageView>(R.id.replayy)
            replay.visibility = View.VISIBLE
        }

    }

    //for back
    fun playPrevious() {
        // Going back always hides replay, because a clip is about to start.
        val replay = findViewById<ImageView>(R.id.replayy)
        replay.visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scale = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f
        )
        scale.duration = 600
        scale.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scale)
        try {
            // For example, index 2 becomes 1; from 3, left by playNext past the end, it becomes 2.
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val res = resources
            val clip = clips[index!!]
            val afd = res.openRawResourceFd(clip)
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()



        } catch (e: Exception) {
            // Reached when index drops to -1 and the array access throws. It restarts from index
            // 0, so Back on the first clip replays it.
            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val res = resources
            val clip = clips[index!!]
            val afd = res.openRawResourceFd(clip)
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }

    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // On regaining focus only the volume is reset, and only while not playing; a paused
            // clip is not resumed here.
            AudioManager.AUDIOFOCUS_GAIN ->
                // restore full volume
                if (!sound!!.isPlaying) {
                    sound!!.setVolume(1.0f, 1.0f)
                }

            AudioManager.AUDIOFOCUS_LOSS -> {
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (sound!!.isPlaying) {
                    sound!!.stop()

                }
                sound!!.release()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (sound!!.isPlaying) sound!!.pause()

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
        }
    }


    ///request for focus/////////
    private fun requestAudioFocus(): Boolean {
        // Stores the manager in the field for removeAudioFocus and asks for lasting focus on the
        // music stream, with this activity as listener. It returns true only when the request is
        // granted.
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }
    ///remove focus///////
    private fun removeAudioFocus(): Boolean {
        // Returns true only if the system reports the abandon as granted; both callers ignore the
        // result.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(
            this
        )
    }

    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scale = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f
        )
        scale.duration = 600
        scale.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scale)
        val sp_first = findViewById<Spinner>(R.id.sp_first)
        val first: String = sp_first.selectedItem.toString()
        // Holds the raw 1-based spinner value until the mapping inside the try block.
        index = first.toInt()

        try {
            // Maps the 1-based spinner value to a 0-based index: "1" gives 0, "3" gives 2, the
            // last entry of clips.
            index = index!! -2+1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]
            val res = resources
            val clip = clips[index!!]
            val afd = res.openRawResourceFd(clip)
            sound!!.reset()
            sound!!.setDataSource(
                afd.fileDescriptor, afd.startOffset,
                afd.declaredLength
            )
            sound!!.prepare()
            sound!!.start()
            afd.close()
            val sp_end = findViewById<Spinner>(R.id.sp_end)
            val s: String = sp_end.getSelectedItem().toString()
            val last: Int
            last = s.toInt()

            // Compares the 0-based index with the sp_end number as read. For example, first "3"
            // gives index 2, which matches end "2", so playback stops right after it started and
            // replay is shown.
            if (index != null && index!! == last) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                val replay = findViewById<ImageView>(R.id.replayy)

                replay.visibility = View.VISIBLE
            }


        } catch (e: Exception) {
            // Any failure while loading shows replay, but the pause icon and playing flag set
            // above stay as they are.
            val replay = findViewById<ImageView>(R.id.replayy)
            replay.visibility = View.VISIBLE
        }

    }

    /**
     * Uses start without reset, so it resumes the same clip where it paused. After the stop and
     * prepare in playNext or playRange, it plays from the beginning.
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

    fun looop(view: View) {
        if (!looping) {
            // Wiggles the loop icon through five keyframes in 100 ms, repeated 10 more times: 11
            // runs, 1100 ms in all.
            val rotate = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            rotate.repeatCount = 10
            rotate.duration = 100
            rotate.start()
            // While looping, each completion restarts the same clip, so playNext is not reached
            // until looop is tapped again.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                    sound!!.start()
                }
            })
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {
            val rotate = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            rotate.repeatCount = 10
            rotate.duration = 100
            rotate.start()
            // Restores auto-advance, matching the listener set in onCreate.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    playNext()

                }
            })

            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        // Flipped after the listener is swapped, so looping records which listener is now
        // installed.
        looping = !looping
    }
    // admob show
    override fun onBackPressed() {
        removeAudioFocus()

        if (sound!!.isPlaying) {
            sound!!.stop()


            // The interstitial shows only when audio was playing at the moment of Back and an ad
            // has finished loading; the activity finishes in both branches.
            if (mInterstitialAd.isLoaded) {
              mInterstitialAd.show()
            }
            finish()

        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        // Frees the shared player; sound must not be used after this point.
        sound!!.release()
    }

    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()

        mInterstitialAd.loadAd(adRequest)
    }


}
