/*
 * Plays a fixed list of 20 raw audio clips in order while showing the matching string from
 * R.array.s26 in tex_soar, with next, previous, pause, loop and pick-a-range controls. The shared
 * index field picks both the text and the clip. The single MediaPlayer in sound is reset and
 * reloaded from a raw resource descriptor by playNext, playPrevious, playRange and the replay
 * handler. When a clip completes, playNext advances until the end chosen in sp_end is reached and
 * replayy is shown, and looop can swap that listener to repeat the current clip. Audio focus is
 * requested in onCreate and abandoned on back and on destroy, and an interstitial ad is reloaded
 * after each close and shown on back, if loaded, while a clip is playing.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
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

class S14()  :  AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    // Loaded from R.anim.animaa_one in onCreate and attached to img_shose.
    internal lateinit var pulse: Animation
    // The one player for every clip: created in onCreate with clips[0], then reused through reset,
    // setDataSource and prepare, and released in onDestroy or on permanent focus loss.
    var  sound: MediaPlayer? = null
    lateinit var  audioManager:AudioManager
    // Raw clip ids in play order; position i is played together with verses[i]. The spinners offer
    // the numbers 1 to 20, so changing the count also means changing both spinner arrays.
    var clips= arrayOf( R.raw.s261 , R.raw.s262 ,R.raw.s263 , R.raw.s264 , R.raw.s265 , R.raw.s266 , R.raw.s267 , R.raw.s268, R.raw.s269, R.raw.s2610
            , R.raw.s2611 , R.raw.s2612 , R.raw.s2613 , R.raw.s2614 , R.raw.s2615 , R.raw.s2616 , R.raw.s2617 , R.raw.s2618 , R.raw.s2619, R.raw.s2620)
    var verses :Array<String>? = null
    // Zero-based position into clips and verses, shared by all playback methods; it is set to 0 in
    // onCreate before any listener can fire.
    var index :Int? = null
    lateinit var  nameFont: Typeface
    lateinit var  textFont: Typeface
    lateinit var mInterstitialAd: InterstitialAd

    // playing tracks whether pplay shows the pause icon: play() flips it, every method that starts
    // a clip sets it true, and every stop at the range end sets it false.
    var playing =true  ;  var s=0
    // False means a finished clip advances through playNext; looop flips it each time it switches
    // the completion listener.
    var looping = false


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        AdmobAds.loadNativeAds(this , null)


        // Start choices are one-based clip numbers in ascending order; playRange and the replay
        // handler subtract one to get index.
        val array = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20")
        sp_first.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, array)
        // End choices run in descending order, so the default first item is "20", the last clip;
        // playNext compares index + 1 with this value.
        val array_1 = arrayOf("20", "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1")
        sp_end.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, array_1)

        // Registering a listener makes the panel clickable, so taps on it are consumed and do not
        // reach the views behind it.
        ll_listen.setOnClickListener {
        }
        // shose_a opens the range panel; img_close_shose and img_shose hide it again.
        shose_a.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ll_listen.setVisibility(View.VISIBLE)
            }
        })

        img_close_shose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ll_listen.setVisibility(View.GONE)
            }
        })

        img_shose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The current clip is stopped before playRange restarts from the chosen first entry.
                sound!!.stop()
                ll_listen.setVisibility(View.GONE)
                replayy.setVisibility(View.GONE)
                playRange()
            }
        })


        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        img_shose.setAnimation(pulse )


        // Each time an ad is closed a fresh one is requested, so a later back press can have a
        // loaded ad to show.
        mInterstitialAd = InterstitialAd(this@S14)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.adListener = object : AdListener() {

            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        nameFont =Typeface.createFromAsset( assets , "font/ar.ttf")
        s_name.typeface = nameFont
        s_name.text = "البلد"

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        tex_shose.setTypeface(textFont)
        tex_listen.setTypeface(textFont)
        tex_end.setTypeface(textFont)
        tex_first.setTypeface(textFont)

        val manager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // index and verses must be set before the first text and clip are chosen.
        // requestAudioFocus also assigns audioManager, which removeAudioFocus needs later.
        index = 0
        verses = resources.getStringArray(R.array.s26)
        tex_soar.text = verses!![index!!]
        requestAudioFocus()
        // MediaPlayer.create returns an already prepared player, so start can follow directly;
        // later clips need an explicit prepare instead.
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()


        pforward.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                playNext()
            }
        })
        ppack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
               playPrevious()
            }
        })
        // Auto-advance: each finished clip starts the next one through playNext().
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer?) {
                playNext()
            }
        })
        replayy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                replayy.setVisibility(View.GONE)
                pplay.setBackgroundResource(R.drawable.ppause)
                playing = true
                // Replays the chosen range from its first entry, the same way playRange does, but
                // without the zoom animation or the end check.
                sound!!.stop()

                // spinner values start at 1, the index is zero-based
                index = sp_first.selectedItem.toString().toInt() - 2 + 1
                // Example: first choice "5" gives index 4, so verses[4] and clips[4] are loaded.
                tex_soar.text = verses!![index!!]
                // The player is reset to idle before setDataSource, because a stopped player
                // cannot take a new source. prepare then runs synchronously before start, and the
                // descriptor is closed only after playback has begun.
                val afd = getResources().openRawResourceFd(clips[index!!])
                sound!!.reset()
                sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
                sound!!.prepare()
                sound!!.start()
                afd.close()
            }


        })


    }

    // Called by the forward button and by the default completion listener; it stops the clip,
    // shows the pause icon and pops tex_soar in before choosing what comes next.
    fun playNext() {
        sound!!.stop()

        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true

        // Grows from zero to full size about the view's centre over 600 ms; OvershootInterpolator
        // carries it briefly past full size before it settles.
        val scaleAnimation = ScaleAnimation(
                0.0f, 1.0f,
                0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        tex_soar.startAnimation(scaleAnimation)


        try {
            // stop once the chosen (one-based) end has played, with that clip prepared for play
            if (index!! + 1 == sp_end.selectedItem.toString().toInt()) {
                // The stopped player is prepared again so that play(), now seeing playing ==
                // false, can start it from the beginning.
                sound!!.prepare()
                playing = false
                pplay.setBackgroundResource(R.drawable.pplay)
                replayy.setVisibility(View.VISIBLE)
                return
            }
            // The index is advanced before the lookups; past the last of the 20 clips, clips
            // throws, and the catch shows replay with the index already out of range.
            index = index!!.plus(1)
            tex_soar.text = verses!![index!!]
            val afd = getResources().openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
            sound!!.prepare()


            sound!!.start()
            afd.close()

        } catch (e: Exception) {
            // Leaves the same paused state as the end check above: a prepared player, the play
            // icon and replayy shown.
            sound!!.prepare()
            playing = false
            pplay.setBackgroundResource(R.drawable.pplay)

            replayy.setVisibility(View.VISIBLE)
        }
    }

    // Steps back one clip; replayy is hidden because playback resumes.
    fun playPrevious() {
        replayy.setVisibility(View.GONE)
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(
                0.0f, 1.0f,
                0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        tex_soar.startAnimation(scaleAnimation)
        try {
            // From index 3 this loads index 2; from index 0 it reaches -1, and the array access
            // throws into the catch below.
            index = index!!.plus(-1)
            tex_soar.text = verses!![index!!]
            val afd = getResources().openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
            sound!!.prepare()

            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            // went before the first item: start again from the beginning
            sound!!.stop()
            index = 0
            tex_soar.text = verses!![index!!]
            val afd = getResources().openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
            sound!!.prepare()

            sound!!.start()
            afd.close()
        }
    }


    // Transient loss pauses the clip and ducking lowers the volume to 10%. Gain resets the volume
    // to full only when the player is not playing, and it does not resume a paused clip.
    override fun onAudioFocusChange(focusChange: Int) {

        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN//1
            -> if (sound!! != null && !sound!!.isPlaying) {
                sound!!.setVolume(1.00f, 1.00f)
            }
            AudioManager.AUDIOFOCUS_LOSS//-1
            -> {
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()
                sound!!
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT//-2
            -> if (sound!!.isPlaying) sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK//-3
            -> if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
        }
    }

    // Asks for long-term focus on the music stream and reports whether it was granted; onCreate
    // starts playback whatever the result.
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN)
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result
    }

    // Uses audioManager, which is assigned only in requestAudioFocus, so it needs onCreate to have
    // run first.
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this)
    }


    // Starts playback from the entry picked in sp_first; img_shose calls it after closing the
    // range panel.
    fun playRange() {
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(
                0.0f, 1.0f,
                0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        tex_soar.startAnimation(scaleAnimation)
        // Read as the one-based number shown in the spinner before the conversion below.
        index = sp_first.selectedItem.toString().toInt()
        try {
            // Spinner value minus one: "1" gives index 0 and "20" gives index 19, the last clip in
            // clips.
            index = index!!.plus(-2) + 1
            tex_soar.text = verses!![index!!]
            val afd = getResources().openRawResourceFd(clips[index!!])
            sound!!.reset()

            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
            sound!!.prepare()


            sound!!.start()
            afd.close()

            // Example: first "6" (index 5) with end "5" matches, so the clip just started is
            // stopped, prepared again and replayy shown. Otherwise the clip plays on and the
            // current completion listener takes over.
            if (index == sp_end.selectedItem.toString().toInt()) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                pplay.setBackgroundResource(R.drawable.pplay)
                replayy.setVisibility(View.VISIBLE)

            }
        } catch (e: Exception) {

            // Any failure while loading only shows replayy; playing stays true and the icon keeps
            // showing pause.
            replayy.setVisibility(View.VISIBLE)

        }
    }

    // Pauses or resumes the current clip and swaps the pplay icon to match. This relies on playing
    // matching the player state, which the other methods keep in step.
    fun play(view: View) {
        if (playing) {
            sound!!.pause()
            pplay.setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            pplay.setBackgroundResource(R.drawable.ppause)
        }
        // looop keeps its own flag, looping.
        playing = !playing
    }

    @SuppressLint("WrongConstant")
    fun looop(view: View) {
        // With looping off, completion now restarts the same clip in a loop. With looping on,
        // completion moves on through playNext() again.
        if (!looping) {
            // Shakes the looop button through the rotation keyframes for 100 ms, repeated 10 more
            // times, about 1.1 s in all.
            val animation = ObjectAnimator.ofFloat(looop, "rotation", 5f, 5f, 5f, -5f, 0f)
            animation.repeatCount = 10
            animation.duration = 100
            animation.start()
            // Calling start on a player that has completed plays the same clip again from its
            // start.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer?) {
                    pplay.setBackgroundResource(R.drawable.ppause)
                    sound!!.start()
                }
            })
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            looop.setBackgroundResource(R.drawable.rep1)
        } else {
            val animation = ObjectAnimator.ofFloat(looop, "rotation", 5f, 5f, 5f, -5f, 0f)
            animation.repeatCount = 10
            animation.duration = 100
            animation.start()
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer?) {
                    playNext()
                }
            })
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            looop.setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    // Gives up focus first. The interstitial is shown only when a clip was playing and the ad has
    // loaded, and the activity finishes in both cases.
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

    // Releases the player after giving up focus; sound is not usable after this.
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    // Builds a request with no extra options; it runs once in onCreate and again after each ad is
    // closed.
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()
                .build()
        mInterstitialAd.loadAd(adRequest)
    }

}
