/*
 * Sizes and paints a bar inside the Item layout: computeSize picks the content size and builds an
 * off-screen buffer, setValue updates the value text and refreshes the buffer, and paintContent
 * draws the value text, then the buffer, the fill image clipped to the value, or a plain
 * rectangle. An editable bar moves one step per LEFT or RIGHT key and steps through values on
 * taps, calling notifyChanged each time. onShow and onHide add and remove the animation task, and
 * animate advances the offset on each tick.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gauge-like item. Determinate bars clamp their value to 0..maxValue. maxValue INDEFINITE makes an
 * indefinite bar whose value is a Gauge mode: CONTINUOUS_RUNNING animates through UpdateThread,
 * INCREMENTAL_UPDATING advances one step per setValue call, and the idle modes reset the animation.
 */
public class ProgressBar extends Item {
    private static int nextId = 1;
    /**
     * For a determinate bar the current value; for an indefinite bar one of the Gauge mode
     * constants.
     */
    private int value;
    /**
     * Decimal text of value, drawn when showLabel is set.
     */
    private String valueText;
    /**
     * Step count: the given maximum for a determinate bar; for an indefinite bar 20, or a count
     * from the width set in computeSize.
     */
    private int maxValue;
    private boolean editable;
    private int fillColor = 0x0000ff;
    /**
     * 0 draws a plain rectangle at paint time; any other value paints into buffer, where 1 adds
     * segment gaps.
     */
    private int fillStyle = 1;
    /**
     * Segmented fill: runs of segmentOffset px split by gaps of segmentWidth px, so with these
     * values segments repeat every 9 px.
     */
    private int segmentOffset = 6;
    private int segmentWidth = 3;
    private int emptyColor = 0xffffff;
    /**
     * Optional image drawn instead of the fill; its size also sets the content size.
     */
    private Image fillImage;
    /**
     * Vertical offset of fillImage inside a taller preferred height.
     */
    private int imageY;
    /**
     * Off-screen image holding the drawn fill, rebuilt on value or size changes.
     */
    private Image buffer;
    private boolean indefinite;
    /**
     * Animation position: pixels of scroll for CONTINUOUS_RUNNING, filled steps for
     * INCREMENTAL_UPDATING.
     */
    private int animOffset;
    private boolean showLabel = true;
    private int labelColor;
    private Font labelFont;
    /**
     * Width kept for the value text, measured on the text of maxValue plus labelGap; 0 when no
     * label is shown.
     */
    private int labelTextWidth;
    // 0: value text before the bar, 1: at the right, 2: centred
    private int labelAlign = 0;

    public ProgressBar(String label, boolean editable, int maxValue, int initialValue) {
        this(label, editable, maxValue, initialValue, null);
    }

    /**
     * Validates as Gauge does: an editable bar needs maxValue > 0 and 0 <= initialValue <=
     * maxValue, so INDEFINITE (-1) is refused for it, and a non-editable indefinite bar needs one
     * of the four mode constants as its value.
     */
    public ProgressBar(String label, boolean editable, int maxValue, int initialValue, Style theme) {
        super(label, 0, 0, theme);
        if (editable) {
            if (maxValue <= 0) {
                throw new IllegalArgumentException();
            }

            if (initialValue < 0 || initialValue > maxValue) {
                throw new IllegalArgumentException();
            }
        } else if (maxValue == Gauge.INDEFINITE) {
            this.indefinite = true;
            this.maxValue = 20;
            if (initialValue != Gauge.CONTINUOUS_IDLE && initialValue != Gauge.CONTINUOUS_RUNNING && initialValue != Gauge.INCREMENTAL_IDLE && initialValue != Gauge.INCREMENTAL_UPDATING) {
                throw new IllegalArgumentException();
            }
        } else {
            if (maxValue <= 0) {
                throw new IllegalArgumentException();
            }

            if (initialValue < 0 || initialValue > maxValue) {
                throw new IllegalArgumentException();
            }
        }

        this.editable = editable;
        if (editable) {
            this.focusMode = 3;
        }

        this.indefinite = maxValue == Gauge.INDEFINITE;
        // An indefinite bar keeps the step count of 20 set above until computeSize sizes it.
        if (!this.indefinite) {
            this.maxValue = maxValue;
        }
        // setValue applies the mode or clamping rules to the initial value too.
        this.setValue(initialValue);
    }

    public void setValue(int value) {
        if (this.indefinite) {
            // Leaving CONTINUOUS_RUNNING stops the animation task.
            if (this.value == Gauge.CONTINUOUS_RUNNING && value != Gauge.CONTINUOUS_RUNNING) {
                UpdateThread.removeTask(this);
            }

            if (value == Gauge.CONTINUOUS_IDLE) {
                this.animOffset = 0;
            } else if (value == Gauge.CONTINUOUS_RUNNING) {
                // The task is added only when the bar is shown and not already running, so
                // repeated RUNNING calls add it once; a bar not yet shown gets it from onShow.
                if (this.shown && this.value != Gauge.CONTINUOUS_RUNNING) {
                    UpdateThread.addTask(this);
                }
            } else if (value == Gauge.INCREMENTAL_IDLE) {
                this.animOffset = 0;
            } else {
                if (value != Gauge.INCREMENTAL_UPDATING) {
                    throw new IllegalArgumentException();
                }

                // Each INCREMENTAL_UPDATING call fills one more step and wraps to empty past
                // maxValue: with maxValue 20, the 21st call leaves animOffset at 0.
                ++this.animOffset;
                if (this.animOffset > this.maxValue) {
                    this.animOffset = 0;
                }
            }
        } else if (value < 0) {
            value = 0;
        } else if (value > this.maxValue) {
            value = this.maxValue;
        }

        this.value = value;
        this.valueText = Integer.toString(value);
        if (this.owner == null && this.attached) {
            if (this.indefinite) {
                this.paintBuffer();
            } else if (this.fillImage == null && this.fillStyle != 0) {
                this.buildFillImage();
            }
        }

        if (this.attached) {
            this.requestRepaint();
        }

    }

    private void buildFillImage() {
        // The value's share of the width left after the label, through whole percents: value 7 of
        // 20 with 110 px content and a 10 px label gives 35 percent, then 35 px.
        int width = this.value * 100 / this.maxValue * (this.contentWidth - this.labelTextWidth) / 100;
        // Image.createImage refuses a zero width, so an empty bar still gets a 1 px buffer.
        if (width == 0) {
            width = 1;
        }

        this.buffer = Image.createImage(width, this.contentHeight);
        Graphics graphics = this.buffer.getGraphics();
        if (this.fillImage != null) {
            int tileWidth = this.fillImage.getWidth();

            for(int tileX = 0; tileX < width; tileX += tileWidth) {
                graphics.drawImage(this.fillImage, tileX, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.fillStyle == 1) {
            graphics.setColor(this.fillColor);
            graphics.fillRect(0, 0, width, this.contentHeight);
            graphics.setColor(this.emptyColor);

            // Gaps are painted over the full fill starting at segmentOffset, leaving filled runs
            // between them: with the defaults, gaps start at 6, 15, 24 and so on.
            for(int gapX = this.segmentOffset; gapX < width; gapX += this.segmentOffset + this.segmentWidth) {
                graphics.fillRect(gapX, 0, this.segmentWidth, this.contentHeight);
            }
        } else {
            graphics.setColor(this.fillColor);
            graphics.fillRect(0, 0, width, this.contentHeight);
        }
    }

    /**
     * Redraws the indefinite buffer for the current mode: idle modes leave it empty,
     * CONTINUOUS_RUNNING draws full-width stripes shifted by animOffset, and INCREMENTAL_UPDATING
     * fills segments up to animOffset steps.
     */
    private void paintBuffer() {
        Graphics graphics = this.buffer.getGraphics();
        if (this.value != Gauge.CONTINUOUS_IDLE && this.value != Gauge.INCREMENTAL_IDLE) {
            if (this.value == Gauge.CONTINUOUS_RUNNING) {
                graphics.setColor(this.fillColor);
                graphics.fillRect(0, 0, this.contentWidth, this.contentHeight);
                graphics.setColor(this.emptyColor);
                int step = this.segmentOffset + this.segmentWidth;

                // Starting one period left of animOffset keeps the left edge covered while the
                // gaps shift right.
                for(int gapX = this.animOffset - step; gapX < this.contentWidth; gapX += step) {
                    graphics.fillRect(gapX, 0, this.segmentWidth, this.contentHeight);
                }
            } else {
                // With maxValue 20 and a 100 px bar, animOffset 5 fills 25 px, which draws
                // segments at 0, 9 and 18.
                int filled = this.animOffset * 100 / this.maxValue * this.contentWidth / 100;
                graphics.setColor(this.emptyColor);
                graphics.fillRect(0, 0, this.contentWidth, this.contentHeight);
                graphics.setColor(this.fillColor);
                int step = this.segmentOffset + this.segmentWidth;

                for(int segmentX = 0; segmentX < filled; segmentX += step) {
                    graphics.fillRect(segmentX, 0, this.segmentOffset, this.contentHeight);
                }
            }
        } else {
            graphics.setColor(this.emptyColor);
            graphics.fillRect(0, 0, this.contentWidth, this.contentHeight);
        }

    }

    /**
     * x and y are the content origin; left and right bound the row and place right-aligned or
     * centred value text.
     */
    protected void paintContent(int x, int y, int left, int right, Graphics graphics) {
        if (this.showLabel && this.labelAlign == 0) {
            graphics.setFont(this.labelFont);
            graphics.setColor(this.labelColor);
            graphics.drawString(this.valueText, x, y, Graphics.TOP | Graphics.LEFT);
            x += this.labelTextWidth;
        }

        if (this.indefinite) {
            if (this.fillImage != null) {
                // CONTINUOUS_RUNNING moves the image by pixels; the step modes by whole image widths.
                graphics.drawImage(this.fillImage, x + (this.value == Gauge.CONTINUOUS_RUNNING ? this.animOffset : this.animOffset * this.fillImage.getWidth()), y + this.imageY, Graphics.TOP | Graphics.LEFT);
            } else if (this.buffer != null) {
                graphics.drawImage(this.buffer, x, y + this.imageY, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.fillImage != null) {
            if (this.value != 0) {
                // The image is drawn whole but clipped to value/maxValue of its width, then the
                // old clip is restored: a 60 px image at value 5 of 20 shows 15 px.
                int visibleWidth = this.fillImage.getWidth() * this.value / this.maxValue;
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.clipRect(x, clipY, visibleWidth, clipHeight);
                graphics.drawImage(this.fillImage, x, y + this.imageY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        } else if (this.fillStyle == 0) {
            graphics.setColor(this.fillColor);
            int barWidth = this.contentWidth;
            if (this.showLabel && this.labelAlign != 2) {
                barWidth -= this.labelTextWidth;
            }

            // The width is computed at paint time; the +1 still draws a 1 px sliver at value 0.
            graphics.fillRect(x, y, barWidth * this.value / this.maxValue + 1, this.contentHeight + 1);
        } else {
            // Draws the buffer built by buildFillImage.
            graphics.drawImage(this.buffer, x, y, Graphics.TOP | Graphics.LEFT);
        }

        if (this.showLabel) {
            if (this.labelAlign == 1) {
                graphics.setFont(this.labelFont);
                graphics.setColor(this.labelColor);
                graphics.drawString(this.valueText, right, y, Graphics.TOP | Graphics.RIGHT);
            } else if (this.labelAlign == 2) {
                graphics.setFont(this.labelFont);
                graphics.setColor(this.labelColor);
                // The shift binds looser than the subtraction, so this is left + (right - left) /
                // 2, the centre.
                graphics.drawString(this.valueText, left + (right - left >> 1), y, Graphics.TOP | Graphics.HCENTER);
            }
        }

    }

    /**
     * Sets contentHeight and contentWidth from preferred sizes, the fill image or the available
     * width, then builds the buffer the bar paints from. Indefinite bars never show value text.
     */
    protected void computeSize(int firstWidth, int availWidth) {
        this.labelTextWidth = 0;
        int textHeight = 0;
        if (this.indefinite) {
            this.showLabel = false;
        }

        int size;
        if (this.showLabel) {
            if (this.labelFont == null) {
                this.labelFont = Font.getDefaultFont();
            }

            textHeight = this.labelFont.getHeight();
            // Room is kept for the text of maxValue, for example "100" for a 0 to 100 bar.
            size = this.labelFont.stringWidth("" + this.maxValue);
            this.labelTextWidth = size + labelGap;
        }

        if (this.preferredHeight > 0) {
            this.contentHeight = this.preferredHeight;
            if (this.fillImage != null) {
                size = this.fillImage.getHeight();
                // VCENTER (0x30) includes the BOTTOM bit (0x20), so it is tested first.
                if ((this.layout & 0x30) == 0x30) {
                    this.imageY = (this.preferredHeight - size) / 2;
                } else if ((this.layout & 0x20) == 0x20) {
                    this.imageY = this.preferredHeight - size;
                }
            }
        } else if (this.fillImage != null) {
            this.contentHeight = this.fillImage.getHeight();
        } else {
            // Default height of 10 px, raised below to the label font height when that is taller.
            this.contentHeight = 10;
        }

        if (this.contentHeight < textHeight) {
            this.contentHeight = textHeight;
        }

        // The image width is used only for a determinate bar without a preferred width.
        if (this.fillImage == null || this.indefinite || this.preferredWidth != 0) {
            if (this.preferredWidth > 0) {
                this.contentWidth = this.preferredWidth + this.labelTextWidth;
            } else if (this.useFullWidth) {
                this.contentWidth = availWidth;
            } else if ((this.layout & 0x400) == 0x400) {
                // Under LAYOUT_SHRINK (0x400) the bar takes a third of the available width, at
                // least 10 px: 240 px gives 80.
                this.contentWidth = Math.max(availWidth / 3, 10);
            } else {
                this.contentWidth = firstWidth;
            }
        } else {
            this.contentWidth = this.fillImage.getWidth() + this.labelTextWidth;
        }

        if (this.indefinite) {
            if (this.fillImage != null) {
                if (this.value != Gauge.CONTINUOUS_IDLE && this.value != Gauge.CONTINUOUS_RUNNING) {
                    // With an image, the incremental modes step in whole image widths; for a 100 px bar
                    // and a 20 px image, maxValue becomes 5.
                    this.maxValue = this.contentWidth / this.fillImage.getWidth();
                } else {
                    // Continuous modes step by pixels, so maxValue equals the width.
                    this.maxValue = this.contentWidth;
                }
            } else {
                this.maxValue = 20;
            }

            size = this.contentWidth - this.labelTextWidth;
            int bufferHeight = this.contentHeight;
            // Image.createImage needs positive sizes, so an empty bar area is refused here.
            if (size <= 0 || bufferHeight <= 0) {
                throw new IllegalArgumentException();
            }

            this.buffer = Image.createImage(size, bufferHeight);
            this.paintBuffer();
        } else if (this.fillImage == null && this.fillStyle != 0) {
            this.buildFillImage();
        }

    }

    public void applyStyle(Style theme) {
        super.applyStyle(theme);
        if (this.maxValue != Gauge.INDEFINITE) {
            // A style without a font keeps the current label font.
            if (theme.font != null) {
                this.labelFont = theme.font;
            }

            this.labelColor = theme.getTextColor();
        }

    }

    /**
     * RIGHT and LEFT step by one within 0..maxValue and return true even at a limit, so the key is
     * consumed; other keys and non-editable bars return false.
     */
    protected boolean handleKeyPress(int keyCode, int action) {
        if (!this.editable) {
            return false;
        } else if (action == Canvas.RIGHT) {
            if (this.value < this.maxValue) {
                ++this.value;
                this.setValue(this.value);
                this.notifyChanged();
                return true;
            } else {
                return true;
            }
        } else if (action == Canvas.LEFT) {
            if (this.value > 0) {
                --this.value;
                this.setValue(this.value);
                this.notifyChanged();
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Each tap steps up by one and wraps to 0 after maxValue: with maxValue 3, taps give 1, 2, 3,
     * 0.
     */
    protected boolean handlePointerPress(int x, int y) {
        if (!this.indefinite && this.editable && this.containsPoint(x, y)) {
            int next = this.value;
            if (next < this.maxValue) {
                ++next;
                this.setValue(next);
            } else {
                this.setValue(0);
            }

            this.notifyChanged();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when a running indefinite bar advanced on this tick; otherwise passes on the
     * result from Item.
     */
    public boolean animate() {
        boolean result = super.animate();
        if (this.owner != null) {
            return result;
        } else if (this.indefinite && this.value == Gauge.CONTINUOUS_RUNNING && this.attached) {
            ++this.animOffset;
            if (this.fillImage == null) {
                // Without an image the offset cycles through one stripe period, 0 to 9 px with the
                // defaults, and the buffer is redrawn; with an image it runs up to maxValue (the
                // width) and restarts one image width left of the bar.
                if (this.animOffset > this.segmentOffset + this.segmentWidth) {
                    this.animOffset = 0;
                }

                this.paintBuffer();
            } else if (this.animOffset > this.maxValue) {
                this.animOffset = -this.fillImage.getWidth();
            }

            return true;
        } else {
            return result;
        }
    }

    protected void onHide() {
        super.onHide();
        // The animation task is added on show and removed on hide only in CONTINUOUS_RUNNING,
        // keeping the two calls paired.
        if (this.indefinite && this.value == Gauge.CONTINUOUS_RUNNING) {
            UpdateThread.removeTask(this);
        }

        this.shown = false;
    }

    protected void onShow() {
        super.onShow();
        if (this.indefinite && this.value == Gauge.CONTINUOUS_RUNNING) {
            UpdateThread.addTask(this);
        }

        this.shown = true;
    }
}
