/*
 * Plays three audio clips in turn, each paired with an entry of the R.array.s13 text array that is
 * shown in tex_soar while its clip plays. onCreate starts entry 0 and sets a completion listener,
 * so each finished clip calls playNext() until the end spinner's entry has played. The forward and
 * back buttons, the range picker (img_shose with playRange()) and the replay button all move the
 * shared index and then reload the single MediaPlayer in sound. The playing flag keeps the pplay
 * icon in step with that player. Audio focus is requested before the first clip plays and is given
 * up on back press and in onDestroy, and an interstitial ad is kept loaded so that a back press
 * can show it.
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

class S27 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    // Indexed in step with clips, so verses[i] is on screen while clips[i] plays.
    var verses: Array<String>? = null
    var s: Int = 0
    lateinit var audioManager: AudioManager
    // Set to true by every step method before a clip starts and flipped by play(), so it decides
    // whether the next tap on pplay pauses or resumes.
    var playing = true
    var looping = false
    // 0-based position into both verses and clips, and set to 0 in onCreate before either array is
    // read.
    var index: Int? = null
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface

    lateinit var mInterstitialAd: InterstitialAd
    internal lateinit var pulse: Animation
    var sound: MediaPlayer? = null
    // Its three entries bound index to 0..2, and the step methods rely on going outside that range
    // to throw.
    var clips: Array<Int> = arrayOf(R.raw.s13_1, R.raw.s13_2, R.raw.s13_3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AdmobAds.loadNativeAds(this, null)
        // The start list runs upward and the end list downward, so by default the start spinner
        // shows "1" and the end spinner shows "3", a range that covers all three entries.
        val list_first = arrayOf("1", "2", "3")
        sp_first.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list_first)
        val list_end_1 = arrayOf("3", "2", "1")
        sp_end.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list_end_1)
        // Giving the panel a listener makes it clickable, so taps on it are consumed and do not
        // reach the views beneath it.
        ll_listen.setOnClickListener {

        }
        shose_a.setOnClickListener {
            ll_listen.visibility = View.VISIBLE
        }
        img_close_shose.setOnClickListener {
            ll_listen.visibility = View.GONE
        }
        // Stops the current clip and hides the picker and replay button before playRange() reads
        // both spinners.
        img_shose.setOnClickListener {
            sound!!.stop()
            ll_listen.visibility = View.GONE
            replayy.visibility = View.GONE
            playRange()
        }

        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        img_shose.setAnimation(pulse)

        mInterstitialAd = InterstitialAd(this@S27)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        // Reloading after each close keeps an ad ready for the isLoaded check in onBackPressed.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()

        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        s_name.setTypeface(nameFont)
        s_name.text = "العصر"

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        tex_shose.setTypeface(textFont)
        tex_listen.setTypeface(textFont)
        tex_end.setTypeface(textFont)
        tex_first.setTypeface(textFont)
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        index = 0
        verses = resources.getStringArray(R.array.s13)
        tex_soar.text = verses!![index!!]

        requestAudioFocus()
        // MediaPlayer.create returns an already prepared player, so start() can follow at once.
        // Every later clip reuses this instance rather than creating a new one.
        sound = MediaPlayer.create(this@S27, clips[index!!])
        sound!!.start()
        pforward.setOnClickListener {
            playNext()
        }
        ppack.setOnClickListener {
            playPrevious()
        }

        // Auto-advance through the range. looop() swaps this listener in and out.
        sound!!.setOnCompletionListener {
            playNext()
        }
        replayy.setOnClickListener {
            replayy.visibility = View.GONE
            pplay.setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            // spinner values start at 1, verse indices at 0
            var first = (sp_first.selectedItem.toString()).toInt()
            // With the start spinner on "3" this gives (3 - 2) + 1 = 2, the last entry of clips.
            // On "1" it gives 0.
            index = (first - 2) + 1
            tex_soar.text = verses!![index!!]
            var afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }


    }

    // Stops the current clip, animates the text and then either ends the range or loads the next
    // entry. For example, with the end spinner on "2" and index 1, the check 1 + 1 == 2 ends
    // playback after the second entry.
    fun playNext() {
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        tex_soar.startAnimation(scaleAnimation)
        try {
            // The end spinner is 1-based: playback stops once the entry it names has played, and
            // that entry is prepared again for play().
            val end = sp_end.selectedItem.toString().toInt()
            if (index!! + 1 == end) {
                // A stopped MediaPlayer must be prepared again before start() will work, so this
                // lets play() restart the finished clip.
                sound!!.prepare()
                playing = false
                pplay.setBackgroundResource(R.drawable.pplay)
                replayy.visibility = View.VISIBLE
                return
            }
            // Stepping past the last entry of clips throws. The catch below then shows the replay
            // button instead of playing.
            index = (index!!) + 1
            tex_soar.text = verses!![index!!]
            var afd = resources.openRawResourceFd(clips[index!!])
            // reset() puts the player back in its idle state, the only state in which
            // setDataSource accepts a new source. The order reset, setDataSource, prepare, start
            // follows the MediaPlayer state rules.
            sound!!.reset()
            // Raw resources are stored inside the package file, so the player reads declaredLength
            // bytes starting at startOffset instead of reading the whole descriptor.
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()

            sound!!.start()
            afd.close()
        } catch (ex: Exception) {
            // Same re-prepare as above, so the play button can restart the stopped clip after the
            // last entry.
            sound!!.prepare()
            playing = false
            pplay.setBackgroundResource(R.drawable.pplay)
            replayy.visibility = View.VISIBLE

        }
    }
    // Steps back one entry. From index 0 the new index is -1, verses throws
    // ArrayIndexOutOfBoundsException and the catch reloads entry 0, so the first clip starts over.
    fun playPrevious() {
        replayy.visibility = View.GONE
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        var scaleAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        tex_soar.startAnimation(scaleAnimation)
        try {
            index = (index!!) - 1
            tex_soar.text = verses!![index!!]
            var afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()

            sound!!.start()
            afd.close()

        } catch (x: Exception) {

            sound!!.stop()
            index = 0
            tex_soar.text = verses!![index!!]

            var afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()

            sound!!.start()

            afd.close()


        }
    }


    // A transient loss pauses the clip and a duckable loss drops the volume to 0.1 on both
    // channels. On gain, full volume is set only when the player is not playing. A permanent loss
    // stops and releases the player.
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (sound!! != null) {
                    if (!sound!!.isPlaying)
                        sound!!.setVolume(1.0f, 1.0f)
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->

                if (sound!!.isPlaying)
                    sound!!.pause()

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (sound!!.isPlaying)
                    sound!!.setVolume(0.1f, 0.1f)

            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying)
                    sound!!.stop()
                sound!!.release()
            }
        }
    }

    // Requests focus on the music stream with this activity as the listener. The result is true
    // only when focus is granted.
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    // Both onBackPressed and onDestroy call this, so focus is given up on each of those paths.
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }



    fun playRange() {
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        tex_soar.startAnimation(scaleAnimation)
        // The start spinner value is 1-based, for example "2".
        index = (sp_first.selectedItem.toString()).toInt()
        try {
            // Converts it to a 0-based index, so "2" becomes 1.
            index = (index!! - 2) + 1
            tex_soar.text = verses!![index!!]
            var afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()

            afd.close()
            val end = sp_end.selectedItem.toString().toInt()
            // Compares the 0-based index with the end spinner's raw number. With start "2" and end
            // "1" the values are 1 and 1, so the clip that just began is stopped and prepared, and
            // the replay button is shown.
            if (index == end) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                pplay.setBackgroundResource(R.drawable.pplay)
                replayy.visibility = View.VISIBLE
            }
        } catch (x: Exception) {
            replayy.visibility = View.VISIBLE

        }

    }

    // While playing is true the clip is treated as playing, so a tap pauses it and shows the play icon.
    // The next tap resumes from the paused position. looop() keeps its own flag, looping.
    fun play(view: View) {
        if (playing) {
            sound!!.pause()
            pplay.setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            pplay.setBackgroundResource(R.drawable.ppause)
        }
        playing = !playing
    }

    // When looping is off, a finished clip now restarts itself, so the same verse loops.
    // Otherwise auto-advance through playNext() is restored.
    fun looop(view: View) {

        if (!looping) {
            // The rotation keyframes run for 100 ms, and repeatCount 10 adds ten runs to the
            // first, so the wobble lasts about 1.1 s.
            ObjectAnimator.ofFloat(looop, "rotation", 5f, 5f, 5f, -5f, 0f).apply {

                repeatCount = 10
                duration = 100
            }.start()
            // A player that has completed can be started again from the beginning without a new
            // prepare.
            sound!!.setOnCompletionListener {
                pplay.setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this,"تكرار الاية باستمرار",Toast.LENGTH_SHORT).show()
            looop.setBackgroundResource(R.drawable.rep1)
        } else {
            ObjectAnimator.ofFloat(looop, "rotation", 5f, 5f, 5f, -5f, 0f).apply {

                repeatCount = 10
                duration = 100
            }.start()
            sound!!.setOnCompletionListener {
                playNext()
            }
            Toast.makeText(this,"ايقاف التكرار والتشغيل التلقائى",Toast.LENGTH_SHORT).show()
            looop.setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    // The interstitial is shown only when a clip was still playing, and the activity finishes in
    // both branches.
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

    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        // Once released, the player cannot be used by any method here.
        sound!!.release()
    }

    // Called once from onCreate and again after each ad is closed.
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }
}
