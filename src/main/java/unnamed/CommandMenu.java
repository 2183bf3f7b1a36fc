/*
 * Draws a soft-key bar along the bottom of a canvas and, when opened, a pop-up list of commands,
 * and turns soft keys, directional keys and pointer taps into CommandListener calls. The first
 * command added with priority 1 becomes the default command named on one soft key, while the rest
 * fill the list; a list of one command is run directly rather than opened. Choosing a command that
 * carries its own CommandMenu opens it as a nested menu, which is painted after its parent and
 * gets input first until it closes. The static fields hold key codes, the bar image and the side
 * layout shared by every menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CommandMenu {
    /**
     * Soft-key codes compared in handleKeyPressed; initKeyCodes can switch both soft keys to other
     * codes for every menu at once.
     */
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static int clearKey = -8;
    public static int backKey = -11;
    /**
     * Text on the default command's soft key while the list is closed, taken from that command's
     * label.
     */
    String primaryLabel = null;
    public boolean menuOpen = false;
    /**
     * Index into commands of the highlighted row; UP and DOWN wrap it around the list size.
     */
    int selectedIndex = 0;
    /**
     * List commands, not including the current default command; every element is cast to
     * PaintableCommand.
     */
    public Vector commands = new Vector();
    /**
     * Stays null until the first paintMenu, which then computes the font, row heights and label
     * layout once.
     */
    Font font = null;
    int fontHeight = 0;
    int rowHeight = 0;
    public Canvas canvas = null;
    /**
     * Nested menu opened from the chosen command; input goes to it first, and it is cleared once
     * it closes.
     */
    CommandMenu subMenu = null;
    PaintableCommand defaultCommand = null;
    public CommandListener commandListener;
    /**
     * Widest command width plus 8, grown in openMenu and never shrunk.
     */
    int menuWidth;
    int menuHeight;
    int labelX;
    int labelY;
    int labelWidth;
    /**
     * Optional text drawn in a rounded box above the bar while the list is closed; its position is
     * computed on first paint.
     */
    String centerLabel = null;
    /**
     * Tile repeated across the bottom bar on each paint when set.
     */
    public static Image barImage = null;
    /**
     * When false, the two soft-key labels swap sides, the list opens from the right edge and the
     * soft keys swap roles.
     */
    public static boolean leftAligned = true;
    /**
     * Recomputed on every paint as font height plus 2 and read by the pointer hit tests.
     */
    public static int barHeight = 0;
    /**
     * When false, painting and input handling are skipped and the listener goes straight to the
     * canvas.
     */
    public static boolean visible = true;

    public CommandMenu(Canvas canvas) {
        this.canvas = canvas;
    }

    public void addCommand(PaintableCommand command) {
        // Only the first priority-1 command becomes the default; later ones and all other
        // priorities go into the list.
        if (this.defaultCommand == null && command.getPriority() == 1) {
            this.setDefaultCommand(command);
        } else {
            this.commands.addElement(command);
        }

    }

    public void setDefaultCommand(PaintableCommand command) {
        // A replaced default command is not dropped: it moves into the list.
        if (this.defaultCommand != null) {
            this.commands.addElement(this.defaultCommand);
        }

        this.defaultCommand = command;
        this.primaryLabel = command.getLabel();
    }

    public void setCommandListener(CommandListener listener) {
        // With the bar hidden, the canvas's own command handling gets the listener, so events
        // still arrive without this menu.
        if (visible) {
            this.commandListener = listener;
        } else {
            this.canvas.setCommandListener(listener);
        }

    }

    public void paint(Graphics graphics) {
        if (visible) {
            this.paintMenu(graphics, 0, 0, -1);
        }

    }

    /**
     * Draws text with a one-pixel shadow offset down and right, optionally on a grey rounded box
     * that starts 4 px left of x and is 6 px wider than the text; null text draws nothing.
     */
    public void drawLabel(Graphics graphics, String text, int x, int y, int shadowColor, int color, int anchor, boolean boxed) {
        if (text != null) {
            if (boxed) {
                int boxX = x - 2;
                int height = graphics.getFont().getHeight();
                int textWidth = graphics.getFont().stringWidth(text);
                graphics.setColor(8421504);
                // For right-anchored text the box starts one text width further left.
                if ((anchor & Graphics.RIGHT) != 0) {
                    boxX -= textWidth;
                }

                graphics.fillRoundRect(boxX - 2, y, textWidth + 6, height, 5, 5);
                graphics.setColor(0);
                graphics.drawRoundRect(boxX - 2, y, textWidth + 6, height, 5, 5);
            }

            graphics.setColor(shadowColor);
            graphics.drawString(text, x + 1, y + 1, anchor);
            graphics.setColor(color);
            graphics.drawString(text, x, y, anchor);
        }
    }

    /**
     * Paints the bar and, if open, the list and any nested menu. depth raises a nested list 4 px
     * per level (and moves it 3 px per level when right-aligned), x is the requested left edge,
     * and maxY, unless -1, is a top the list is moved up to when it would sit lower.
     */
    public void paintMenu(Graphics graphics, int depth, int x, int maxY) {
        if (this.font == null) {
            this.font = Font.getDefaultFont();
            this.fontHeight = this.font.getHeight();
            this.rowHeight = this.fontHeight + 2;
            if (this.centerLabel != null) {
                // The box is the text width plus 10 px, placed 10 px from the right edge.
                this.labelWidth = graphics.getFont().stringWidth(this.centerLabel) + 10;
                this.labelX = this.canvas.getWidth() - 10 - this.labelWidth;
            }

            // Sits 4 px above one row height from the bottom; handlePointer also uses this y as
            // the top of the tap area while closed.
            this.labelY = this.canvas.getHeight() - this.rowHeight - 4;
        }

        graphics.setFont(this.font);
        boolean noBarImage = false;
        if (barImage != null) {
            barHeight = this.fontHeight + 2;
            int barX = 0;

            // The image is tiled left to right until the canvas width is covered; the do-while
            // always draws at least one tile.
            do {
                graphics.drawImage(barImage, barX, this.canvas.getHeight() - barHeight - 1, Graphics.TOP | Graphics.LEFT);
                barX += barImage.getWidth();
            } while(barX < this.canvas.getWidth());
        } else {
            barHeight = this.fontHeight + 2;
            noBarImage = true;
        }

        // Left label: "Menu" for two or more commands, the only command's name for one (which runs
        // it directly), and empty for none.
        String leftText = "Menu";
        if (this.commands.size() == 1) {
            leftText = ((PaintableCommand)this.commands.elementAt(0)).getLabel();
        } else if (this.commands.size() == 0) {
            leftText = "";
        }

        // Right label: "Cancel" while open, otherwise the default command's label, otherwise
        // nothing.
        String rightText = null;
        if (this.menuOpen) {
            rightText = "Cancel";
        } else if (this.primaryLabel != null) {
            rightText = this.primaryLabel;
        }

        if (!leftAligned) {
            String swap = leftText;
            leftText = rightText;
            rightText = swap;
        }

        // Labels get a box only when no bar image is drawn.
        this.drawLabel(graphics, rightText, this.canvas.getWidth() - 8, this.canvas.getHeight() - barHeight + 3, 6710886, 16777215, Graphics.TOP | Graphics.RIGHT, noBarImage);
        this.drawLabel(graphics, leftText, 6, this.canvas.getHeight() - barHeight + 3, 6710886, 16777215, Graphics.TOP | Graphics.LEFT, noBarImage);
        if (this.menuOpen) {
            // For example, 3 commands with a row height of 14 give a list 46 px tall whose bottom
            // sits one pixel above the bar, raised 4 px per nesting level.
            this.menuHeight = this.commands.size() * this.rowHeight + 4;
            int menuY = this.canvas.getHeight() - 1 - this.menuHeight - depth * 4 - barHeight;
            int offset = 0;
            int menuX;
            // A left-aligned list starts at x but is pushed left to stay on screen; a
            // right-aligned one is measured from the right edge and clamped at 0.
            if (leftAligned) {
                menuX = x;
                if (x + this.menuWidth > this.canvas.getWidth()) {
                    menuX = this.canvas.getWidth() - this.menuWidth;
                }
            } else {
                menuX = this.canvas.getWidth() - 1 - this.menuWidth - depth * 3 - x;
                if (menuX < 0) {
                    menuX = 0;
                }
            }

            if (maxY != -1 && maxY < menuY) {
                menuY = maxY;
            }

            maxY -= 20;
            graphics.setColor(16777215);
            graphics.fillRoundRect(menuX, menuY, this.menuWidth, this.menuHeight, 2, 2);
            graphics.setColor(6710886);
            graphics.drawRoundRect(menuX, menuY, this.menuWidth, this.menuHeight, 2, 2);
            graphics.setColor(13421772);
            graphics.drawRoundRect(menuX + 1, menuY + 1, this.menuWidth - 2, this.menuHeight - 2, 2, 2);
            // Four lines one pixel outside the rounded border give the list a light outer edge.
            graphics.drawLine(menuX - 1, menuY, menuX - 1, menuY + this.menuHeight - 1);
            graphics.drawLine(menuX + this.menuWidth, menuY, menuX + this.menuWidth, menuY + this.menuHeight - 1);
            graphics.drawLine(menuX, menuY - 1, menuX + this.menuWidth - 1, menuY - 1);
            graphics.drawLine(menuX, menuY + this.menuHeight, menuX + this.menuWidth - 1, menuY + this.menuHeight);
            int subMenuY = -1;
            // Rows start 2 px below the top, matching the 4 px added to menuHeight.
            menuY += 2;

            for(int index = 0; index < this.commands.size(); ++index) {
                PaintableCommand command = (PaintableCommand)this.commands.elementAt(index);
                command.paint(graphics, this.selectedIndex == index, menuX, menuY, this.menuWidth);
                // Records the y of the row whose command owns the open nested menu, so the nested
                // list is moved up to that row.
                if (this.subMenu == command.subMenu) {
                    subMenuY = menuY;
                }

                menuY += this.rowHeight;
            }

            if (this.subMenu != null) {
                // Drawn after this list so it appears on top, with its x set to this list's width.
                this.subMenu.paintMenu(graphics, depth + 1, this.menuWidth, subMenuY);
            }
        } else if (this.centerLabel != null) {
            graphics.setColor(15790320);
            graphics.fillRoundRect(this.labelX, this.labelY, this.labelWidth, this.rowHeight, 4, 4);
            graphics.setColor(0);
            graphics.drawString(this.centerLabel, this.labelX + 4, this.labelY + 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(8421504);
            graphics.drawRoundRect(this.labelX, this.labelY, this.labelWidth, this.rowHeight, 4, 4);
        }

    }

    private void openMenu() {
        // Without list commands there is no menu to open.
        if (this.commands.size() == 0) {
            return;
        }
        // A single command runs through the listener at once instead of opening a one-row list.
        if (this.commands.size() == 1) {
            if (this.commandListener != null) {
                this.commandListener.commandAction((Command)this.commands.elementAt(0), this.canvas);
            }

        } else {
            this.menuOpen = true;

            // menuWidth only grows, so it fits the widest command ever shown.
            for(int index = 0; index < this.commands.size(); ++index) {
                int width = ((PaintableCommand)this.commands.elementAt(index)).getWidth() + 8;
                if (this.menuWidth < width) {
                    this.menuWidth = width;
                }
            }

            ScreenCanvas.repaintCanvas(this.canvas);
        }
    }

    /**
     * Returns true when a tap chose a command or opened the list; a tap on an open list outside
     * its rows closes it and returns false.
     */
    public boolean handlePointer(int x, int y) {
        if (!visible) {
            return false;
        } else if (this.menuOpen) {
            if (this.subMenu != null) {
                // As with keys, a closed submenu is dropped; a command chosen in it closes this
                // menu too.
                boolean chosen = this.subMenu.handlePointer(x, y);
                if (!this.subMenu.menuOpen) {
                    this.subMenu = null;
                    if (chosen) {
                        this.menuOpen = false;
                    }
                }
            } else {
                // Mirrors x for a right-aligned menu so one hit test serves both sides.
                if (!leftAligned) {
                    x = this.canvas.getWidth() - x;
                }

                // rowY starts at the list top and the loop picks the first row whose bottom is at
                // or below y: with height 200, menuHeight 46 and barHeight 14, rowY is 140 and y
                // 150 hits row 0.
                int rowY = this.canvas.getHeight() - this.menuHeight - barHeight;
                if (x < this.menuWidth && y > rowY) {
                    for(int index = 0; index < this.commands.size(); ++index) {
                        PaintableCommand command = (PaintableCommand)this.commands.elementAt(index);
                        if (rowY + this.rowHeight >= y) {
                            this.selectedIndex = index;
                            this.executeSelected();
                            return true;
                        }

                        rowY += this.rowHeight;
                    }
                } else {
                    this.menuOpen = false;
                }
            }

            return false;
        } else {
            // While closed, only taps below labelY count: the half holding the menu label opens
            // the list, the other half runs the default command.
            if (y > this.labelY) {
                if ((!leftAligned || x >= this.canvas.getWidth() / 2) && (leftAligned || x <= this.canvas.getWidth() / 2)) {
                    if (this.commandListener != null && this.defaultCommand != null) {
                        this.commandListener.commandAction(this.defaultCommand, this.canvas);
                    }
                } else {
                    this.openMenu();
                    ScreenCanvas.repaintCanvas(this.canvas);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * A command with its own menu opens that menu, which shares this listener, and keeps this list
     * open; any other command closes the list. The listener is told about the command in both
     * cases.
     */
    private void executeSelected() {
        PaintableCommand command = (PaintableCommand)this.commands.elementAt(this.selectedIndex);
        if (command.subMenu != null) {
            this.subMenu = command.subMenu;
            this.subMenu.commandListener = this.commandListener;
            this.subMenu.openMenu();
        } else {
            this.menuOpen = false;
        }

        if (this.commandListener != null) {
            this.commandListener.commandAction(command, this.canvas);
        }

    }

    /**
     * Returns true when the key was used. Soft-key codes lose their game action first, so a
     * handset that maps a soft key to a game action still has it act as a soft key.
     */
    public boolean handleKeyPressed(int keyCode, int action) {
        if (keyCode == leftSoftKey || keyCode == rightSoftKey) {
            action = 0;
        }

        // A key with the action UP, DOWN, LEFT, RIGHT or FIRE is never taken as a soft, clear or
        // back key below.
        if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.FIRE) {
            keyCode = 0;
        }

        // Runs before any comparison so a newly seen soft-key code already counts for this press.
        keyCode = initKeyCodes(keyCode);
        if (!visible) {
            return false;
        } else if (this.menuOpen) {
            if (this.subMenu != null) {
                // Keys go to the nested menu first; once it closes it is dropped, and FIRE, which
                // chose a command there, closes this list as well.
                this.subMenu.handleKeyPressed(keyCode, action);
                if (this.subMenu != null && !this.subMenu.menuOpen) {
                    this.subMenu = null;
                    if (action == Canvas.FIRE) {
                        this.menuOpen = false;
                    }
                }

                return true;
            } else {
                switch(action) {
                    case Canvas.UP:
                        // Adding the size keeps the sum non-negative: with 4 commands at index 0,
                        // UP gives (4 + -1) % 4 = 3.
                        this.selectedIndex = (this.commands.size() + (this.selectedIndex - 1)) % this.commands.size();
                        ScreenCanvas.repaintCanvas(this.canvas);
                        break;
                    case Canvas.LEFT:
                        this.menuOpen = false;
                        ScreenCanvas.repaintCanvas(this.canvas);
                        break;
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                        this.executeSelected();
                        ScreenCanvas.repaintCanvas(this.canvas);
                        break;
                    case Canvas.DOWN:
                        this.selectedIndex = (this.commands.size() + (this.selectedIndex + 1)) % this.commands.size();
                        ScreenCanvas.repaintCanvas(this.canvas);
                }

                // A soft or clear key closes the list after any action above.
                if (keyCode == rightSoftKey || keyCode == leftSoftKey || keyCode == clearKey) {
                    this.menuOpen = false;
                    ScreenCanvas.repaintCanvas(this.canvas);
                }

                return true;
            }
        } else {
            // While closed, the soft key on the menu label's side opens the list and the other
            // soft key runs the default command.
            if (keyCode == leftSoftKey) {
                if (leftAligned) {
                    this.openMenu();
                } else if (this.defaultCommand != null && this.commandListener != null) {
                    this.commandListener.commandAction(this.defaultCommand, this.canvas);
                }
            } else {
                if (keyCode != rightSoftKey) {
                    // Clear and back keys are consumed; any other key returns false.
                    if (keyCode == clearKey || keyCode == backKey) {
                        this.menuOpen = false;
                        ScreenCanvas.repaintCanvas(this.canvas);
                        return true;
                    }

                    return false;
                }

                if (!leftAligned) {
                    this.openMenu();
                } else if (this.defaultCommand != null && this.commandListener != null) {
                    this.commandListener.commandAction(this.defaultCommand, this.canvas);
                }

                return true;
            }

            return false;
        }
    }

    // Switches to the -21/-22 soft key codes once a handset reports them
    public static int initKeyCodes(int keyCode) {
        if (keyCode == -21 || keyCode == -22 && leftSoftKey != -21) {
            leftSoftKey = -21;
            rightSoftKey = -22;
        }

        // Returns the code unchanged; switching the soft keys is a side effect on the shared
        // static fields.
        return keyCode;
    }
}
