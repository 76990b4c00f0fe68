/*
 * A radio button that works as a tab. It switches its text and an optional icon between a checked
 * colour and an unchecked colour. Each change of the checked state is reported to tabListener with
 * the tab's position and name. Every constructor runs initTabRadioButton first; constructors that
 * receive attributes then run parseAttributeSet. onDraw paints the tinted icon itself, centred
 * horizontally near the top.
 */
package com.telveren.project.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat

import com.skarp.project.R
import com.telveren.project.utils.UiUtils

import timber.log.Timber

class TabRadioButton : AppCompatRadioButton {

    private var selectedColor = Color.BLACK
    private var defaultColor = Color.BLACK
    private var iconDrawable: Drawable? = null
    private var iconPadding = 0
    private var tabName: String = ""
    /**
     * itemPos and tabName stay 0 and empty unless the XML attributes set them, and both go
     * unchanged into every listener call.
     */
    private var itemPos = 0

    /**
     * When this is null, state changes still recolour the text but nothing is notified.
     */
    var tabListener: OnTabListener? = null

    /**
     * The colours and paddings come from resources and dp conversion, so this needs the context
     * given to super, and every constructor calls it before anything else.
     */
    private fun initTabRadioButton() {
        iconPadding = UiUtils.convertDpToPixel(context, 5)
        setOnCheckedChangeListener { _, isChecked -> handleStateChange(isChecked) }
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
        defaultColor = ContextCompat.getColor(context, R.color.grey_91)
        compoundDrawablePadding = UiUtils.convertDpToPixel(context, 10)
    }

    @Suppress("unused")
    constructor(context: Context) : super(context) {
        // Without an attribute set, the name, position and icon keep their defaults and no icon is
        // drawn.
        initTabRadioButton()
    }

    @SuppressLint("Recycle")
    @Suppress("unused")
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initTabRadioButton()
        parseAttributeSet(attributeSet)
    }

    @Suppress("unused")
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        initTabRadioButton()
        parseAttributeSet(attributeSet)
    }

    private fun parseAttributeSet(attributeSet: AttributeSet) {
        // The R.styleable.TabRadioButton_* indexes below are the attributes' positions in the
        // R.styleable.TabRadioButton array.
        val styledAttrs = context.theme?.obtainStyledAttributes(attributeSet, R.styleable.TabRadioButton, 0, 0)

        // A failure while reading attributes is only logged, and the finally block recycles the
        // TypedArray on both the success and failure paths.
        try {
            tabName = styledAttrs?.getString(R.styleable.TabRadioButton_tabRadioName) ?: ""
            itemPos = styledAttrs?.getInteger(R.styleable.TabRadioButton_tabRadioPosition, 0) ?: 0
            iconDrawable = styledAttrs?.getDrawable(R.styleable.TabRadioButton_tabRadioIcon)

            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        } catch (exception: Exception) {
            Timber.d("parsing error")
        } finally {
            styledAttrs?.recycle()
        }
        Timber.d("ItemName:$tabName")
    }

    private fun handleStateChange(isChecked: Boolean) {
        // This runs only when the checked state changes, through the listener registered in
        // initTabRadioButton.
        if (isChecked) {
            setTextColor(selectedColor)
            tabListener?.onTabSelected(itemPos, tabName)
        } else {
            setTextColor(defaultColor)
            tabListener?.onTabDeSelected(itemPos, tabName)
        }
    }

    /**
     * The icon is re-tinted to the current checked state each time it is fetched, so onDraw always
     * paints the current colour.
     */
    private fun getDrawable(): Drawable? {
        iconDrawable?.let { drawable ->
            if (isChecked) {
                drawable.setTint(selectedColor)
            } else {
                drawable.setTint(defaultColor)
            }
        }

        return iconDrawable
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        getDrawable()?.let { icon ->
            val iconHeight = icon.intrinsicHeight
            val iconWidth = icon.intrinsicWidth
            // The icon is centred horizontally with its top at iconPadding. For example, with
            // width 200, a 48×48 icon and iconPadding 10 px, the bounds are left 76, top 10, right
            // 124, bottom 58; integer division drops half pixels.
            icon.setBounds(this.width / 2 - iconWidth / 2, iconPadding, this.width / 2 + iconWidth / 2, iconPadding + iconHeight)
            icon.draw(canvas)
        }
    }
}
