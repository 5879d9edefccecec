/*
 * Holds the state and drawing for three related menus that share one selection cursor: a small
 * three-row option dialog, a full-screen item list whose labels and button action depend on mode
 * and subMode, and a numeric entry panel. Callers pick a mode with setMode or setModeClearAll and
 * load rows with loadOptions or loadItems. Then, each frame, they call the matching draw method
 * and pass keys to the matching handler. The handlers move selected, scrollTop and focus, and the
 * item-list handler edits itemData and money in place; buildSaveString turns the edited itemData
 * into a string. In mode 7 handleShopKey returns -4 after setting maxValue, the cue to switch to
 * drawNumberInput and handleNumberKey.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GoodsMenu {

    /**
     * Index of the highlighted row; the key handlers keep it within 0 to count - 1 when count is
     * positive.
     */
    public int selected;
    /**
     * Index of the first visible row; the key handlers move it so that selected stays inside the
     * visible window.
     */
    public int scrollTop;
    /**
     * Number of rows, set by loadOptions or loadItems and lowered by buildSaveString under subMode
     * 56; neither setMode method resets it.
     */
    public int count;
    /**
     * Which bottom button is active: 0 for the left button and 1 for the right. The left and right
     * keys clamp it to that range.
     */
    public int focus;
    /**
     * Chooses the row text, the value-box label, the left button label and what the action button
     * does in drawShop and handleShopKey.
     */
    public int mode;
    public int subMode;
    public int width;
    public int height;
    /**
     * Balance shown in the value box, which the action button spends or refills. drawShop gives it
     * a different label in modes 6 and 7, where it counts free slots or remaining points.
     */
    public int money;

    // number input fields
    public int inputValue;
    /**
     * Upper bound for inputValue in handleNumberKey; it starts at 30 and is replaced by the point
     * pool in mode 7.
     */
    public int maxValue;

    
    private String[] options;
    /**
     * For each row, [0] and [1] hold the two numbers read by loadItems. handleShopKey changes [1]
     * as a quantity or flag, adding offsets of 5 or 30 in some modes.
     */
    public int[][] itemData;

    
    public String[] itemNames;

   
    /**
     * Sheet of 16×16 frames; frames 0 to 3 are painted at the top-left, top-right, bottom-left and
     * bottom-right corners of every panel.
     */
    public Sprite frameSprite;

    public GoodsMenu(int width, int height) {
        selected = 0;
        mode = 0;
        subMode = 0;
        this.width = width;
        this.height = height;
        scrollTop = 0;
        count = 0;
        focus = 0;
        inputValue = 0;
        maxValue = 30;
        options = null;
        itemData = null;
        itemNames = null;
        // A failed load is swallowed and leaves frameSprite null. Every draw method paints it, so
        // drawing relies on this image being present.
        try {
            Image frm = Image.createImage("/res/frm.png");
            frameSprite = new Sprite(frm, 16, 16);
        } catch (Exception e) {
        }
    }

    // Sets mode and subMode, resets selection state, and clears the option list.
    public final void setMode(int newMode, int newSubMode) {
        mode = newMode;
        subMode = newSubMode;
        selected = 0;
        focus = 0;
        scrollTop = 0;
        // itemNames and itemData are kept here, unlike in setModeClearAll, so a loaded item list
        // survives the mode change.
        options = null;
    }

    // Clears all option and item lists without changing mode/subMode.
    public final void clearItems() {
        options = null;
        itemData = null;
        itemNames = null;
    }

    // Parses a comma-separated string of n option labels into the options array.
    public final void loadOptions(int n, String str) {
        // Every label, including the last, must end with a comma: n = 3 with "A,B,C," gives A, B
        // and C. A missing comma makes substring throw StringIndexOutOfBoundsException.
        options = new String[n];
        String remaining = str;
        count = n;
        for (int i = 0; i < n; i++) {
            options[i] = remaining.substring(0, remaining.indexOf(","));
            remaining = remaining.substring(remaining.indexOf(",") + 1, remaining.length());
        }
    }

    // Draws a centered dialog box with a scrollable list of options (3 visible at a time)
    // plus OK / Cancel buttons at the bottom.
    public final void drawDialog(Graphics g) {
        int boxWidth = 80;
        int boxHeight = 106;

        // The top edge is (height - 100) / 2; for a 176×208 screen the box starts at (48, 54).
        int dialogX = (width - boxWidth) / 2;
        int dialogY = (height - 100) / 2;

        // Background fill
        g.setColor(0xEEEEEE);
        g.fillRect(dialogX, dialogY, boxWidth, boxHeight);

        // Border
        g.setColor(0x000000);
        g.drawRect(dialogX, dialogY, boxWidth, boxHeight);

        // Draw corner frame sprites (TL, TR, BL, BR)
        frameSprite.setFrame(0);
        frameSprite.setPosition(dialogX, dialogY);
        frameSprite.paint(g);

        frameSprite.setFrame(1);
        // Offsets of +65 and +91 put the 16-pixel corner frames against the right and bottom edges
        // of the 80×106 box.
        frameSprite.setPosition(dialogX + 65, dialogY);
        frameSprite.paint(g);

        frameSprite.setFrame(2);
        frameSprite.setPosition(dialogX, dialogY + 91);
        frameSprite.paint(g);

        frameSprite.setFrame(3);
        frameSprite.setPosition(dialogX + 65, dialogY + 91);
        frameSprite.paint(g);

        // Draw visible options (3 at a time, scrollable)
        int endIndex = scrollTop + 3;
        // Rows are 20 pixels apart, starting 15 below the top, so the three window rows sit at
        // +15, +35 and +55, above the buttons at +82.
        for (int i = scrollTop; i < endIndex && i < count; i++) {
            if (selected == i) {
                g.setColor(0xAA);
            } else {
                g.setColor(0x000000);
            }
            g.drawString(options[i], dialogX + 15, dialogY + 15 + (i - scrollTop) * 20, Graphics.LEFT | Graphics.TOP);
        }

        // Draw OK/Cancel buttons
        g.setColor(0xCCCCFF);
        g.fillRoundRect(dialogX + 8, dialogY + 82, 30, 15, 6, 6);
        g.fillRoundRect(dialogX + 42, dialogY + 82, 30, 15, 6, 6);

        g.setColor(0x000000);
        g.drawRoundRect(dialogX + 8, dialogY + 82, 30, 15, 6, 6);
        g.drawRoundRect(dialogX + 42, dialogY + 82, 30, 15, 6, 6);

        // Highlight focused button
        switch (focus) {
            case 0:
                g.setColor(0x000000);
                g.drawString("\u786e\u5b9a", dialogX + 11, dialogY + 84, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xAAAAAA);
                g.drawString("\u53d6\u6d88", dialogX + 45, dialogY + 84, Graphics.LEFT | Graphics.TOP);
                break;
            default:
                g.setColor(0xAAAAAA);
                g.drawString("\u786e\u5b9a", dialogX + 11, dialogY + 84, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x000000);
                g.drawString("\u53d6\u6d88", dialogX + 45, dialogY + 84, Graphics.LEFT | Graphics.TOP);
                break;
        }

        // Scroll up indicator
        if (scrollTop > 0) {
            g.setColor(0x00FF00);
            // Each pass draws a wider line around x + 40, from a single point at y + 4 to a
            // five-pixel line at y + 6, forming an upward-pointing triangle.
            for (int i = 0; i < 3; i++) {
                g.drawLine(dialogX + 37 + (3 - i), dialogY + 4 + i, dialogX + 43 - (3 - i), dialogY + 4 + i);
            }
        }

        // Scroll down indicator
        if (scrollTop + 3 < count) {
            g.setColor(0x00FF00);
            for (int i = 0; i < 3; i++) {
                // Mirrors the up arrow: the single point is at y + 76 and the lines widen upward,
                // so the triangle points down.
                g.drawLine(dialogX + 37 + (3 - i), dialogY + 76 - i, dialogX + 43 - (3 - i), dialogY + 76 - i);
            }
        }
    }

    // Handles navigation and OK/Cancel actions within the options dialog.
    // Returns the selected index on OK, -2 on Cancel, -1 while still navigating.
    public final int handleDialogKey(int keyCode) {
        // The key checks are separate ifs, but a key code matches at most one of them.
        if (keyCode == -1) {
            if (selected > 0) {
                selected--;
            }
            // Keeps a three-row window; moving above scrollTop pulls the window up one row.
            if (scrollTop > selected) {
                scrollTop--;
            }
        }

        if (keyCode == -2) {
            if (selected < count - 1) {
                selected++;
            }
            // Scrolls once selected passes the third visible row; for example, scrollTop 0 with
            // selected 3 moves scrollTop to 1.
            if (scrollTop + 2 < selected) {
                scrollTop++;
            }
        }

        if (keyCode == -3 && focus > 0) {
            focus--;
        }

        if (keyCode == -4 && focus < 1) {
            focus++;
        }

        // With focus 1 the confirm key acts as cancel. With focus 0 it returns the selected row,
        // which is 0 even for an empty list.
        if (keyCode == -6) {
            if (focus == 1) {
                return -2;
            }
            return selected;
        }

        if (keyCode == -7) {
            return -2;
        }

        return -1;
    }

    // Sets both mode and subMode, resets all state, and clears itemNames and itemData.
    public final void setModeClearAll(int newMode, int newSubMode) {
        mode = newMode;
        subMode = newSubMode;
        selected = 0;
        focus = 0;
        scrollTop = 0;
        options = null;
        itemNames = null;
        itemData = null;
    }

    // Builds itemNames/itemData arrays from split fields.
    // Layout: (skipped),name,val1,val2,name,val1,val2,...
    public final void loadItems(int money, int count, String[] parts) {
        this.money = money;
        this.count = count;
        itemNames = new String[count];
        itemData = new int[count][2];
        // parts[0] is skipped and each row uses the next three entries, so parts needs at least 3
        // × count + 1 entries. For parts {"x","Herb","10","2"} and count 1 the row is Herb with
        // data {10, 2}. Non-numeric values make parseInt throw NumberFormatException.
        for (int i = 0; i < count; i++) {
            itemNames[i] = parts[i * 3 + 1];
            itemData[i][0] = Integer.parseInt(parts[i * 3 + 2]);
            itemData[i][1] = Integer.parseInt(parts[i * 3 + 3]);
        }
    }

    // Draws the full-screen shop/item menu with a scrollable item list,
    // a value display, and two buttons. The displayed stats vary by mode.
    public final void drawShop(Graphics g) {
        int listStartY = 0;
        int listTopY = 0;
        int listBottomY = height;
        int listRightX = width;
        int listLeftX = 0;

        // Background fill
        g.setColor(0xEEEEEE);
        g.fillRect(listLeftX, listTopY, listRightX, listBottomY);

        // Full-screen border
        g.setColor(0x000000);
        g.drawRect(0, 0, width - 1, height - 1);

        // Four corner frame sprites
        frameSprite.setPosition(0, 0);
        frameSprite.setFrame(0);
        frameSprite.paint(g);

        frameSprite.setPosition(width - 16, 0);
        frameSprite.setFrame(1);
        frameSprite.paint(g);

        frameSprite.setPosition(0, height - 16);
        frameSprite.setFrame(2);
        frameSprite.paint(g);

        frameSprite.setPosition(width - 16, height - 16);
        frameSprite.setFrame(3);
        frameSprite.paint(g);

        // Two 20-pixel rows are reserved for the bottom controls. Height 208 gives 8 rows, drawn
        // 18 pixels apart from y = 10 and ending above the value box at height - 40.
        int visibleItems = height / 20 - 2;
        int endIndex = scrollTop + visibleItems;

        String itemText = null;

        Font font = g.getFont();

        for (int i = scrollTop; i < endIndex && i < count; i++) {
            // Highlight selected item
            if (selected == i) {
                g.setColor(0xAA);
            } else {
                g.setColor(0x000000);
            }

            // Build display string based on sub-mode and item type
            if (mode == 3) {
                if (subMode == 53) {
                    // In subMode 53 a zero value gets the empty marker. Otherwise rows 3 to 5 get
                    // one key label and rows 0 to 2 and 6 the other, the same two groups that
                    // handleShopKey uses.
                    if (itemData[i][1] == 0) {
                        itemText = new StringBuffer().append(itemNames[i]).append(" \u6570\u91cf:").append(itemData[i][0]).append("(\u65e0)").toString();
                    } else if (i >= 3 && i != 6) {
                        itemText = new StringBuffer().append(itemNames[i]).append(" \u6570\u91cf:").append(itemData[i][0]).append(" #\u952e").toString();
                    } else {
                        itemText = new StringBuffer().append(itemNames[i]).append(" \u6570\u91cf:").append(itemData[i][0]).append(" *\u952e").toString();
                    }
                } else if (itemData[i][1] < 5) {
                    itemText = new StringBuffer().append(itemNames[i]).append(" ").append(itemData[i][0]).append("\u7ea7(\u65e0)").toString();
                } else {
                    itemText = new StringBuffer().append(itemNames[i]).append(" ").append(itemData[i][0]).append("\u7ea7 7\u952e").toString();
                }
            } else if (subMode == 51) {
                // Item with both values in parentheses
                itemText = new StringBuffer().append(itemNames[i]).append(" ").append(itemData[i][0]).append("(").append(itemData[i][1]).append(")").toString();
            } else if (mode == 5) {
                // Equipment mode
                if (itemData[i][1] < 30) {
                    itemText = new StringBuffer().append(itemNames[i]).append(" (\u672a)").toString();
                } else {
                    itemText = new StringBuffer().append(itemNames[i]).append(" (\u9009)").toString();
                }
            } else if (mode == 6) {
                // Warehouse/storage mode
                if (subMode == 76) {
                    // A nonzero value is shown as a number. Zero, which the action button sets
                    // after a move, shows a marker whose text depends on subMode.
                    if (itemData[i][1] != 0) {
                        itemText = new StringBuffer().append(itemNames[i]).append("(").append(itemData[i][1]).append(")").toString();
                    } else {
                        itemText = new StringBuffer().append(itemNames[i]).append("(\u5b58)").toString();
                    }
                } else {
                    if (itemData[i][1] != 0) {
                        itemText = new StringBuffer().append(itemNames[i]).append("(").append(itemData[i][1]).append(")").toString();
                    } else {
                        itemText = new StringBuffer().append(itemNames[i]).append("(\u53d6)").toString();
                    }
                }
            } else if (mode == 7) {
                // Point allocation mode
                itemText = new StringBuffer().append(itemNames[i]).append(" ").append(itemData[i][0]).append(" +").append(itemData[i][1]).toString();
            } else {
                // Default (shop buy/sell): name + price + quantity
                itemText = new StringBuffer().append(itemNames[i]).append(" \u4ef7:").append(itemData[i][0]).append("(").append(itemData[i][1]).append(")").toString();
            }

            // Each row is centered horizontally using the width of its own text in the current
            // font.
            int textWidth = font.stringWidth(itemText);
            int textY = 10 + (i - scrollTop) * 18;
            g.drawString(itemText, (width - textWidth) / 2, textY, Graphics.LEFT | Graphics.TOP);
        }

        // Value display box
        g.setColor(0xEEFFFF);
        g.fillRoundRect(19, height - 40, width - 40, 17, 6, 6);

        g.setColor(0x000000);
        g.drawRoundRect(19, height - 40, width - 40, 17, 6, 6);

        g.setColor(0xFF0000);
        // The value box always shows money; only its label changes with mode and with subMode 76.
        if (mode == 6) {
            if (subMode == 76) {
                g.drawString(new StringBuffer().append("\u4ed3\u5e93\u7a7a\u4f4d\uff1a").append(money).toString(), 22, height - 40 + 2, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawString(new StringBuffer().append("\u80cc\u5305\u7a7a\u4f4d\uff1a").append(money).toString(), 22, height - 40 + 2, Graphics.LEFT | Graphics.TOP);
            }
        } else if (mode == 7) {
            g.drawString(new StringBuffer().append("\u5269\u4f59\u70b9\u6570\uff1a").append(money).toString(), 22, height - 40 + 2, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString(new StringBuffer().append("\u94b1\uff1a").append(money).toString(), 22, height - 40 + 2, Graphics.LEFT | Graphics.TOP);
        }

        // Action/confirm buttons; the action label depends on mode
        g.setColor(0xCCCCFF);
        g.fillRoundRect(19, height - 20, 30, 15, 6, 6);
        g.fillRoundRect(width - 51, height - 20, 30, 15, 6, 6);

        g.setColor(0x000000);
        g.drawRoundRect(19, height - 20, 30, 15, 6, 6);
        g.drawRoundRect(width - 51, height - 20, 30, 15, 6, 6);

        // Dynamic button text based on mode and subMode
        switch (focus) {
            case 0:
                g.setColor(0x000000);
                if (mode == 1) {
                    g.drawString("\u4e70\u8fdb", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 2) {
                    g.drawString("\u5356\u51fa", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 3 || mode == 7) {
                    g.drawString("\u8bbe\u7f6e", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 4) {
                    g.drawString("\u4e22\u5f03", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 5) {
                    g.drawString("\u88c5\u5907", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 6 && subMode == 76) {
                    g.drawString("\u5b58\u5165", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 6 && subMode == 77) {
                    g.drawString("\u53d6\u51fa", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                }
                g.setColor(0xAAAAAA);
                g.drawString("\u786e\u5b9a", width - 48, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                break;
            default:
                // Focus on the right button
                g.setColor(0xAAAAAA);
                if (mode == 1) {
                    g.drawString("\u4e70\u8fdb", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 2) {
                    g.drawString("\u5356\u51fa", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 3 || mode == 7) {
                    g.drawString("\u8bbe\u7f6e", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 4) {
                    g.drawString("\u4e22\u5f03", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 5) {
                    g.drawString("\u88c5\u5907", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 6 && subMode == 76) {
                    g.drawString("\u5b58\u5165", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                } else if (mode == 6 && subMode == 77) {
                    g.drawString("\u53d6\u51fa", 22, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                }
                g.setColor(0x000000);
                g.drawString("\u786e\u5b9a", width - 48, height - 20 + (18 - 16), Graphics.LEFT | Graphics.TOP);
                break;
        }

        // Scroll up indicator
        if (scrollTop > 0) {
            g.setColor(0x00FF00);
            // The lines shrink from 3 pixels each side of center at y = 5 to 1 pixel at y = 3, so
            // the triangle points up.
            for (int i = 0; i < 3; i++) {
                g.drawLine(width / 2 + (3 - i), listStartY + 5 - i, width / 2 - (3 - i), listStartY + 5 - i);
            }
        }

        // Scroll down indicator
        if (scrollTop + visibleItems < count) {
            g.setColor(0x00FF00);
            // Drawn just below the last visible row, wide at the top and narrowing downward; with
            // height 208 it spans y = 154 to 156.
            for (int i = 0; i < 3; i++) {
                g.drawLine(width / 2 + (3 - i), listStartY + visibleItems * 18 + 10 + i, width / 2 - (3 - i), listStartY + visibleItems * 18 + 10 + i);
            }
        }
    }

    // Handles navigation and the two buttons in the shop menu. The action button applies
    // the mode's effect (buy, sell, set, discard, equip, store/withdraw, or start point input).
    // Returns -4 to open number input (mode 7), -3 for the right button, -2 on back or
    // an empty list, and -1 otherwise.
    public final int handleShopKey(int keyCode) {
        int modeResult = -1;

        if (keyCode == -1) {
            // An empty list ignores navigation and returns -1 at once.
            if (count <= 0) {
                return modeResult;
            }
            if (selected > 0) {
                selected--;
            }
            if (scrollTop > selected) {
                scrollTop--;
            }
        }

        if (keyCode == -2) {
            if (count <= 0) {
                return modeResult;
            }
            int visibleItems = height / 20 - 2;
            if (selected < count - 1) {
                selected++;
            }
            // Scrolls once selected moves past the last visible row: with 8 visible rows and
            // scrollTop 0, reaching selected 8 moves scrollTop to 1.
            if (scrollTop + visibleItems - 1 < selected) {
                scrollTop++;
            }
        }

        if (keyCode == -3 && focus > 0) {
            focus--;
        }

        if (keyCode == -4 && focus < 1) {
            focus++;
        }

        if (keyCode == -6) {
            if (count <= 0) {
                return -2;
            }

            // The action branches below update itemData and money, then fall through to return -1,
            // except mode 7.
            if (focus != 0) {
                // Right button
                return -3;
            }

            // Action button pressed
            if (mode == 1) {
                // Buy logic: max 99, requires money >= price
                if (itemData[selected][1] < 99 && money >= itemData[selected][0]) {
                    itemData[selected][1]++;
                    money -= itemData[selected][0];
                }
            } else if (mode == 2) {
                // Sell logic: add price to money, decrement quantity
                if (itemData[selected][1] > 0) {
                    itemData[selected][1]--;
                    money += itemData[selected][0];
                }
            } else if (mode == 3) {
                if (subMode == 53) {
                    // Set 1 on selected, clear the others of its group
                    if (selected < 3 || selected == 6) {
                        for (int i = 0; i < 3; i++) {
                            itemData[i][1] = 0;
                        }
                        itemData[6][1] = 0;
                        itemData[selected][1] = 1;
                    } else {
                        for (int i = 3; i < 6; i++) {
                            itemData[i][1] = 0;
                        }
                        itemData[selected][1] = 1;
                    }
                } else {
                    // Move the +5 flag to the selected entry
                    for (int i = 0; i < count; i++) {
                        if (itemData[i][1] >= 5) {
                            itemData[i][1] -= 5;
                        }
                    }
                    itemData[selected][1] += 5;
                }
            } else if (mode == 4) {
                // Discard one item
                if (itemData[selected][1] > 0) {
                    itemData[selected][1]--;
                }
            } else if (mode == 5) {
                // Equipment: unequip every entry of the selected type (flag +30), then equip selected
                for (int i = 0; i < count; i++) {
                    if (itemData[selected][0] == itemData[i][0] && itemData[i][1] >= 30) {
                        itemData[i][1] -= 30;
                    }
                }
                itemData[selected][1] += 30;
            } else if (mode == 6) {
                // Storage: move the entry if there is a free slot
                if (money > 0 && itemData[selected][1] > 0) {
                    itemData[selected][1] = 0;
                    money--;
                }
            } else if (mode == 7) {
                // Point mode: return the entry's points and open number input
                money += itemData[selected][1];
                maxValue = money;
                inputValue = 0;
                return -4;
            }
        }

        // The back key yields -2 whatever the focus or list size.
        if (keyCode == -7) {
            modeResult = -2;
        }

        return modeResult;
    }

    // Serializes itemData into a comma-separated string.
    // The format depends on the current subMode:
    //   subMode 57: sum of both values
    //   subMode 56: only items with value >= 30, sent as value - 30
    //   default:    second value
    // Returns the serialized string with the new item count prepended.
    public final String buildSaveString() {
        String result = "";
        int removedCount = 0;

        // Example with subMode 56 and values {31, 5, 30}: the middle row is dropped, result is
        // "1,0,", count becomes 2 and the return is "2,1,0,". With subMode 57 and one row {10, 2}
        // the return is "1,12,". Every value, including the last, ends with a comma.
        for (int i = 0; i < count; i++) {
            if (subMode == 57) {
                result = new StringBuffer().append(result).append("").append(itemData[i][1] + itemData[i][0]).append(",").toString();
            } else if (subMode == 56) {
                if (itemData[i][1] < 30) {
                    removedCount++;
                } else {
                    result = new StringBuffer().append(result).append("").append(itemData[i][1] - 30).append(",").toString();
                }
            } else {
                result = new StringBuffer().append(result).append("").append(itemData[i][1]).append(",").toString();
            }
        }

        // count is lowered in place by the number of dropped rows, and that new value is the one
        // prepended.
        count -= removedCount;
        return new StringBuffer().append("").append(count).append(",").append(result).toString();
    }

    // Draws the number input panel at the bottom of the screen showing "total" and "input"
    // with a return button.
    public final void drawNumberInput(Graphics g) {
        int barX = 10;
        int barY = height - 80;
        // The panel is 73 pixels high and starts 80 above the bottom. Its right corner sprites at
        // width - 25 sit against the right edge at barX + barWidth.
        int barWidth = width - 20;
        int barHeight = 73;

        // Background
        g.setColor(0xAAAAAA);
        g.fillRect(barX, barY, barWidth, barHeight);

        g.setColor(0x000000);
        g.drawRect(barX, barY, barWidth, barHeight);

        // Corner frame sprites
        frameSprite.setPosition(barX, barY);
        frameSprite.setFrame(0);
        frameSprite.paint(g);

        frameSprite.setPosition(width - 25, barY);
        frameSprite.setFrame(1);
        frameSprite.paint(g);

        frameSprite.setPosition(barX, height - 22);
        frameSprite.setFrame(2);
        frameSprite.paint(g);

        frameSprite.setPosition(width - 25, height - 22);
        frameSprite.setFrame(3);
        frameSprite.paint(g);

        // Total display bar (yellow)
        g.setColor(0xEEEE00);
        g.fillRoundRect(19, height - 80 + 10, width - 40, 17, 6, 6);

        g.setColor(0x000000);
        g.drawRoundRect(19, height - 80 + 10, width - 40, 17, 6, 6);

        g.setColor(0x000000);
        // The upper bar shows maxValue and the lower one, 20 pixels further down, shows
        // inputValue.
        g.drawString(new StringBuffer().append("\u603b\uff1a").append(maxValue).toString(), 22, height - 80 + 10 + 2, Graphics.LEFT | Graphics.TOP);

        // Input display bar (black with yellow text)
        g.setColor(0x000000);
        g.fillRoundRect(19, height - 80 + 30, width - 40, 17, 6, 6);

        g.setColor(0xFFFF00);
        g.drawRoundRect(19, height - 80 + 30, width - 40, 17, 6, 6);

        g.setColor(0xFFFF00);
        g.drawString(new StringBuffer().append("\u8f93\uff1a").append(inputValue).toString(), 22, height - 80 + 30 + 2, Graphics.LEFT | Graphics.TOP);

        // Return button
        g.setColor(0xCCCCFF);
        g.fillRoundRect(19, height - 80 + 50, 30, 15, 6, 6);

        g.setColor(0x000000);
        g.drawRoundRect(19, height - 80 + 50, 30, 15, 6, 6);

        g.drawString("\u8fd4\u56de", 22, height - 80 + 50 + 2, Graphics.LEFT | Graphics.TOP);
    }

    // Handles keypad input for the number input dialog.
    // Digit keys append to inputValue (clamped to maxValue). Key -6 confirms, back key (-7)
    // resets input. Returns 1 on confirm, -1 while still editing.
    public final int handleNumberKey(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // Appends the digit as a new decimal place; a result at or above maxValue is replaced
            // by maxValue. With maxValue 25, typing 2 and then 7 gives 2 and then 25.
            if (inputValue * 10 + keyCode - Canvas.KEY_NUM0 < maxValue) {
                inputValue = inputValue * 10 + keyCode - Canvas.KEY_NUM0;
            } else {
                inputValue = maxValue;
            }
        }

        if (keyCode == -6) {
            // Confirm returns 1 and leaves inputValue for the caller to read.
            return 1;
        }

        if (keyCode == -7) {
            // The back key clears the entry to 0 but still returns -1, so editing continues.
            inputValue = 0;
        }

        return -1;
    }
}
