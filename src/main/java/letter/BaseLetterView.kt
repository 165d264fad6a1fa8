/*
 * Lays the letters out in equal cells down the view's height; drawing and touch use the same cell
 * index, and every setter redraws through invalidate.
 */
package letter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A bar of letters down the side of a list. Touching a letter tells the callback which one; lifting
 * the finger tells it the touch ended. The current letter is drawn in the selected colour.
 */
open class BaseLetterView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    interface OnLetterCallback {
        fun onLetterSelected(letter: Char)
        fun onLetterReleased()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var letters: List<String> = emptyList()
    /**
     * Compared by string equality with each entry when drawing; null highlights none.
     */
    private var currentLetter: String? = null
    private var normalColor = 0xFF888888.toInt()
    private var selectedColor = 0xFF1E88E5.toInt()
    private var callback: OnLetterCallback? = null

    /** Colours of the letters; a background colour of -1 leaves the bar clear. */
    fun applyStyle(normalColor: Int, backgroundColor: Int, selectedColor: Int) {
        this.normalColor = normalColor
        this.selectedColor = selectedColor
        if (backgroundColor != -1) setBackgroundColor(backgroundColor)
        invalidate()
    }

    fun setLetterList(letters: List<String>) {
        this.letters = letters
        invalidate()
    }

    fun getLetterList(): List<String> = letters

    fun setCurrentLetter(letter: String?) {
        currentLetter = letter
        invalidate()
    }

    fun setOnLetterCallback(callback: OnLetterCallback?) {
        this.callback = callback
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        // With a height of 520 and 26 letters, each cell is 20 px, so the text is 16 px unless the
        // width is below 20; the size never drops under 1.
        val cell = height.toFloat() / letters.size
        paint.textSize = (cell * 0.8f).coerceAtMost(width * 0.8f).coerceAtLeast(1f)
        letters.forEachIndexed { i, letter ->
            paint.color = if (letter == currentLetter) selectedColor else normalColor
            // Centred horizontally, with the baseline at 80% of the cell, e.g. at 56 for row 2 of
            // 20 px cells.
            canvas.drawText(letter, width / 2f, cell * i + cell * 0.8f, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false with no letters or no height lets the touch pass on.
        if (letters.isEmpty() || height == 0) return false
        // The finger's position maps to a cell and is clamped, so y = 130 of 520 with 26 letters
        // gives index 6, and a finger above or below the bar gives the first or last letter.
        val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                setCurrentLetter(letters[index])
                callback?.onLetterSelected(letters[index][0])
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> callback?.onLetterReleased()
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }
}
