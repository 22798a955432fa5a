/*
 * Parses binary game resources from the classpath into static GameData tables, and wraps, colours
 * and draws text with MIDP Graphics. Each loader reads a whole resource into a byte array and
 * walks it with a DataInputStream in the exact order the file was written. The stream fields are
 * shared and reassigned by each loader, and loadMap's final call to loadByteArray replaces them as
 * well. Caught errors are printed, and tables assigned before the failure keep their new values.
 * splitText and drawTextLines work as a pair: splitText wraps dialogue into lines that keep the
 * '#' colour codes and '^' escapes, and drawTextLines interprets them when drawing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    public Random random = new Random();
    private InputStream resourceStream = null;
    private ByteArrayInputStream byteStream = null;
    private DataInputStream dataStream = null;
    private ByteArrayOutputStream byteOutput = null;
    private DataOutputStream dataOutput = null;
    private byte[] buffer;

    /**
     * Makes nextInt() non-negative through absolute, so results cover 0 to Integer.MAX_VALUE apart
     * from the one input noted at absolute.
     */
    public final int nextRandom() {
        return absolute(random.nextInt());
    }

    /**
     * Adds min to a remainder in 0..bound-1, so min 5 and bound 3 gives 5, 6 or 7. bound is a
     * count of values, not an upper limit, and a bound of 0 throws ArithmeticException.
     */
    public final int randomInRange(int min, int bound) {
        return min + nextRandom() % bound;
    }

    /**
     * Negating Integer.MIN_VALUE overflows back to Integer.MIN_VALUE, so that single input comes
     * back negative.
     */
    public static int absolute(int value) {
        if (value < 0) {
            value = -value;
        }

        return value;
    }

    //加载 /map/sm 缩放地图数据
    public final void loadMapInfo(int id) {
        // Reads /map/sm<id>.data into the map view size and three short tables in GameData. A
        // missing resource gives a null stream, and the NullPointerException from available()
        // lands in the catch below.
        dataStream = null;
        resourceStream = null;

        try {
            resourceStream = getClass().getResourceAsStream("/map/sm" + id + ".data");
            // The buffer is sized by available() and filled by a single read(), so the whole file
            // is taken to be readable in one call.
            byte[] buffer = new byte[resourceStream.available()];
            resourceStream.read(buffer);
            resourceStream.close();
            dataStream = new DataInputStream(new ByteArrayInputStream(buffer));

            // All five header shorts come before any table data: two sizes, then three lengths
            // whose arrays are filled below in the same order.
            GameData.mapViewWidth = dataStream.readShort();
            GameData.mapViewHeight = dataStream.readShort();
            GameData.mapRoomNodes = new short[dataStream.readShort()];
            GameData.mapPlaceNodes = new short[dataStream.readShort()];
            GameData.mapConnectors = new short[dataStream.readShort()];

            for (int i = 0; i < GameData.mapRoomNodes.length; i++) {
                GameData.mapRoomNodes[i] = dataStream.readShort();
            }

            for (int i = 0; i < GameData.mapPlaceNodes.length; i++) {
                GameData.mapPlaceNodes[i] = dataStream.readShort();
            }

            for (int i = 0; i < GameData.mapConnectors.length; i++) {
                GameData.mapConnectors[i] = dataStream.readShort();
            }

        } catch (Exception e) {
            e.printStackTrace();
            dataStream = null;
            resourceStream = null;
        }
    }


    /**
     * Reads /map/<id>.data into the room, layer, NPC, dialogue, trigger, script and name tables of
     * GameData. Each read depends on the position left by the one before, so the order of these
     * blocks must match the file exactly. A failure part way leaves earlier tables replaced and
     * later ones as they were.
     */
    public final void loadMap(int id) {
        dataStream = null;
        resourceStream = null;

        try {
            System.out.println("地图读取区域编号:" + id);
            resourceStream = getClass().getResourceAsStream("/map/" + id + ".data");
            byte[] buffer = new byte[resourceStream.available()];
            resourceStream.read(buffer);
            resourceStream.close();
            dataStream = new DataInputStream(new ByteArrayInputStream(buffer));
            // The count is of id/kind pairs, so 5 pairs means 10 shorts.
            GameData.mapImagePairs = new short[dataStream.readShort() << 1];

            for (int i = 0; i < GameData.mapImagePairs.length; i++) {
                GameData.mapImagePairs[i] = dataStream.readShort();
            }

            // This is the first per-room table, and its count is the number of rooms. Each row has
            // its own length prefix, which counts raw shorts and is not scaled.
            GameData.roomBounds = new short[dataStream.readShort()][];
            int j;

            for (j = 0; j < GameData.roomBounds.length; ++j) {
                GameData.roomBounds[j] = new short[dataStream.readShort()];

                for (int idx = 0; idx < GameData.roomBounds[j].length; ++idx) {
                    GameData.roomBounds[j][idx] = dataStream.readShort();
                }
            }

            // Only the room bounds table carries a room count. This table and the following
            // per-room tables reuse it and read one length per room.
            GameData.roomDoors = new short[GameData.roomBounds.length][];
            int i;

            for (i = 0; i < GameData.roomDoors.length; ++i) {
                GameData.roomDoors[i] = new short[dataStream.readShort()];

                for (j = 0; j < GameData.roomDoors[i].length; ++j) {
                    GameData.roomDoors[i][j] = dataStream.readShort();
                }
            }

            // The five layer tables and the NPC table each store a per-room record count, and
            // every record is 7 shorts, so a count of 3 reads 21 shorts.
            GameData.backgroundLayers = new short[GameData.roomBounds.length][];
            for (i = 0; i < GameData.backgroundLayers.length; ++i) {
                GameData.backgroundLayers[i] = new short[dataStream.readShort() * 7];
                for (j = 0; j < GameData.backgroundLayers[i].length; ++j) {
                    GameData.backgroundLayers[i][j] = dataStream.readShort();
                }
            }

            GameData.farLayers = new short[GameData.roomBounds.length][];

            for (i = 0; i < GameData.farLayers.length; ++i) {
                GameData.farLayers[i] = new short[dataStream.readShort() * 7];
                for (j = 0; j < GameData.farLayers[i].length; ++j) {
                    GameData.farLayers[i][j] = dataStream.readShort();
                }
            }

            GameData.middleLayers = new short[GameData.roomBounds.length][];

            for (i = 0; i < GameData.middleLayers.length; ++i) {
                GameData.middleLayers[i] = new short[dataStream.readShort() * 7];

                for (j = 0; j < GameData.middleLayers[i].length; ++j) {
                    GameData.middleLayers[i][j] = dataStream.readShort();
                }
            }

            GameData.nearLayers = new short[GameData.roomBounds.length][];

            for (i = 0; i < GameData.nearLayers.length; ++i) {
                GameData.nearLayers[i] = new short[dataStream.readShort() * 7];

                for (j = 0; j < GameData.nearLayers[i].length; ++j) {
                    GameData.nearLayers[i][j] = dataStream.readShort();
                }
            }

            GameData.foregroundLayers = new short[GameData.roomBounds.length][];

            for (i = 0; i < GameData.foregroundLayers.length; ++i) {
                GameData.foregroundLayers[i] = new short[dataStream.readShort() * 7];

                for (j = 0; j < GameData.foregroundLayers[i].length; ++j) {
                    GameData.foregroundLayers[i][j] = dataStream.readShort();
                }
            }

            GameData.roomNpcs = new short[GameData.roomBounds.length][];

            for (i = 0; i < GameData.roomNpcs.length; ++i) {
                GameData.roomNpcs[i] = new short[dataStream.readShort() * 7];

                for (j = 0; j < GameData.roomNpcs[i].length; ++j) {
                    GameData.roomNpcs[i][j] = dataStream.readShort();
                }
            }


            // The dialogue block is a record count, then a line count for each record, then for
            // each line a byte count, those bytes, and the line's text.
            short recordNum = dataStream.readShort();
            GameData.dialogSpeakers = new byte[recordNum][];
            GameData.npcDialogs = new String[recordNum][][];

            int k;
            short partCount;
            byte codeByte;
            String text;
            for (i = 0; i < GameData.dialogSpeakers.length; ++i) {
                j = dataStream.readShort();
                GameData.dialogSpeakers[i] = new byte[j * 3];
                GameData.npcDialogs[i] = new String[j][];

                for (k = 0; k < j; ++k) {
                    partCount = dataStream.readShort();

                    for (int idx = 0; idx < partCount; ++idx) {
                        codeByte = dataStream.readByte();
                        // Each line owns three byte slots, k*3 to k*3+2, and its bytes fill them
                        // from the first. A line with one byte therefore leaves the other two
                        // slots zero.
                        GameData.dialogSpeakers[i][k * 3 + idx] = codeByte;
                    }

                    // readUTF takes a two-byte length followed by that many modified UTF-8 bytes.
                    text = dataStream.readUTF();
                    // With a character width (glyphWidth) of 12, 245 fits 20 characters (240
                    // pixels) and the 21st starts a new line.
                    GameData.npcDialogs[i][k] = splitText(text, 245);
                }
            }

            // Triggers nest three deep and, unlike the per-room tables above, carry their own
            // outer count: an entry count, then a group count for each entry, then a record count
            // for each group.
            GameData.roomTriggers = new short[dataStream.readShort()][][];

            for (i = 0; i < GameData.roomTriggers.length; ++i) {
                GameData.roomTriggers[i] = new short[dataStream.readShort()][];

                for (j = 0; j < GameData.roomTriggers[i].length; ++j) {
                    // Trigger records are 6 shorts each.
                    GameData.roomTriggers[i][j] = new short[dataStream.readShort() * 6];

                    for (k = 0; k < GameData.roomTriggers[i][j].length; ++k) {
                        GameData.roomTriggers[i][j][k] = dataStream.readShort();
                    }
                }
            }

            // Scene scripts also carry their own count and use 6 shorts per record, like the
            // trigger records.
            GameData.sceneScripts = new short[dataStream.readShort()][];

            for (i = 0; i < GameData.sceneScripts.length; ++i) {
                GameData.sceneScripts[i] = new short[dataStream.readShort() * 6];
                for (j = 0; j < GameData.sceneScripts[i].length; ++j) {
                    GameData.sceneScripts[i][j] = dataStream.readShort();
                }
            }

            // Two string lists follow, each stored as a count and then that many readUTF strings.
            GameData.characterNames = new String[dataStream.readShort()];
            for (i = 0; i < GameData.characterNames.length; ++i) {
                GameData.characterNames[i] = dataStream.readUTF();
            }

            GameData.weaponNameTable = new String[dataStream.readShort()];
            for (i = 0; i < GameData.weaponNameTable.length; ++i) {
                GameData.weaponNameTable[i] = dataStream.readUTF();
            }

            // loadByteArray reassigns the shared stream fields, which happens only after this file
            // has been fully parsed. It does not catch NullPointerException, so a missing pointer
            // file reaches the catch below and guideDoors keeps its previous value.
            GameData.guideDoors = loadByteArray("/data/pointer" + id + ".data");
            dataStream = null;//重置DataInputStream
            resourceStream = null;//重置InputStream
        } catch (Exception exc) {
            exc.printStackTrace();
            dataStream = null;
            resourceStream = null;
        }
    }

    /**
     * Loads six byte and short tables for entry id into slot id of GameData arrays, which must
     * already have more than id slots. A negative id does nothing. Only IOException is caught, so
     * a missing resource (null stream) or a short array reaches the caller as a runtime exception.
     */
    public final void loadXml(int id) {
        if (id < 0) {
            return;
        }

        System.out.println("XML加载序号:" + id);
        resourceStream = getClass().getResourceAsStream("/xml/" + id + ".data");

        try {
            // The file is kept in the buffer field and parsed through setSource, so closeStreams
            // below can release both.
            buffer = new byte[resourceStream.available()];
            resourceStream.read(buffer);//加载xml文件到内存
            resourceStream.close();
            setSource(buffer);
            int idx;
            // Counts in this file are stored negated, and unary minus binds before the shift: a
            // stored -3 gives 3 << 2 = 12 bytes, four per animation frame.
            GameData.attackBoxes[id] = new byte[-dataStream.readShort() << 2];
            for (idx = 0; idx < GameData.attackBoxes[id].length; ++idx) {
                GameData.attackBoxes[id][idx] = dataStream.readByte();
            }

            GameData.hurtBoxes[id] = new byte[-dataStream.readShort() << 2];
            for (idx = 0; idx < GameData.hurtBoxes[id].length; ++idx) {
                GameData.hurtBoxes[id][idx] = dataStream.readByte();
            }

            // Frame parts are 5 shorts each, so a stored -4 reads 20 shorts.
            GameData.frameParts[id] = new short[-dataStream.readShort() * 5];
            for (idx = 0; idx < GameData.frameParts[id].length; ++idx) {
                GameData.frameParts[id][idx] = dataStream.readShort();
            }

            // This table and the one at actionStepStarts are not scaled: a stored -6 reads exactly
            // 6 shorts.
            GameData.framePartStarts[id] = new short[-dataStream.readShort()];
            for (idx = 0; idx < GameData.framePartStarts[id].length; ++idx) {
                GameData.framePartStarts[id][idx] = dataStream.readShort();
            }

            // Animation steps are four shorts each, again found by shifting the negated count left
            // by 2.
            GameData.animationSteps[id] = new short[-dataStream.readShort() << 2];
            for (idx = 0; idx < GameData.animationSteps[id].length; ++idx) {
                GameData.animationSteps[id][idx] = dataStream.readShort();
            }

            GameData.actionStepStarts[id] = new short[-dataStream.readShort()];
            for (idx = 0; idx < GameData.actionStepStarts[id].length; ++idx) {
                GameData.actionStepStarts[id][idx] = dataStream.readShort();
            }

            closeStreams();
            resourceStream = null;
        } catch (IOException exc) {
            System.out.println("Xml读取出错!!");
            resourceStream = null;
            exc.printStackTrace();
        }
    }

    /**
     * Points the shared byteStream and dataStream at data and replaces any earlier source without
     * closing it. The caller's later readShort and readInt calls read from here.
     */
    private void setSource(byte[] data) {
        try {
            byteStream = new ByteArrayInputStream(data);
            dataStream = new DataInputStream(byteStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and clears both shared streams and the buffer field, then requests garbage
     * collection. If byteStream is null, the NullPointerException is caught and printed and the
     * fields stay as they were.
     */
    private void closeStreams() {
        try {
            byteStream.close();
            dataStream.close();
            byteStream = null;
            dataStream = null;
            buffer = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This and the next three loaders share one format: a big-endian int total length that counts
     * its own 4 bytes, then an int count and the elements. A total of 30 means 26 more bytes are
     * read after the header.
     */
    public final short[][] loadShortMatrix(String filename) {
        byte[] headerBytes = new byte[4];//前4字节为含头部的总长度
        int length = 0;
        short[][] matrix = null;

        try {
            resourceStream = getClass().getResourceAsStream(filename);
            resourceStream.read(headerBytes);
            // The header is parsed through the shared fields and released with closeStreams, which
            // also nulls buffer, before the body is read.
            setSource(headerBytes);
            length = dataStream.readInt();
            closeStreams();
            byte[] data = new byte[length - 4];
            resourceStream.read(data);
            resourceStream.close();
            resourceStream = null;
            dataStream = new DataInputStream(new ByteArrayInputStream(data));
            int matrixRowCount = dataStream.readInt();
            matrix = new short[matrixRowCount][];

            for (int i = 0; i < matrix.length; ++i) {
                // Row lengths are signed bytes, so a row holds at most 127 shorts. A stored 128 or
                // more reads negative, the allocation throws, and the catch turns that into null.
                byte rowLength = dataStream.readByte();
                matrix[i] = new short[rowLength];

                for (int j = 0; j < matrix[i].length; ++j) {
                    matrix[i][j] = dataStream.readShort();
                }
            }

            resourceStream = null;
            return matrix;
        } catch (Exception e) {
            e.printStackTrace();
            resourceStream = null;
            return null;
        }
    }

    /**
     * Uses the same layout as loadShortMatrix with byte elements, but catches only IOException. A
     * missing resource or a negative row length reaches the caller as a runtime exception instead
     * of null.
     */
    public final byte[][] loadByteMatrix(String filename) {
        byte[] headerBytes = new byte[4];
        int length = 0;
        byte[][] matrix = null;

        try {
            resourceStream = getClass().getResourceAsStream(filename);
            resourceStream.read(headerBytes);
            setSource(headerBytes);
            length = dataStream.readInt();
            closeStreams();
            byte[] data = new byte[length - 4];
            resourceStream.read(data);
            resourceStream.close();
            resourceStream = null;
            dataStream = new DataInputStream(new ByteArrayInputStream(data));
            matrix = new byte[dataStream.readInt()][];

            for (int i = 0; i < matrix.length; ++i) {
                byte rowLength = dataStream.readByte();
                matrix[i] = new byte[rowLength];

                for (int j = 0; j < matrix[i].length; ++j) {
                    matrix[i][j] = dataStream.readByte();
                }
            }

            resourceStream = null;
            return matrix;
        } catch (IOException e) {
            e.printStackTrace();
            resourceStream = null;
            return null;
        }
    }

    /**
     * Uses the same header, then an int count and that many shorts. Any exception is printed and
     * the method returns null.
     */
    public final short[] loadShortArray(String filename) {
        byte headerBytes[] = new byte[4];
        int length = 0;
        short[] array = null;

        try {
            resourceStream = getClass().getResourceAsStream(filename);
            resourceStream.read(headerBytes);
            setSource(headerBytes);
            length = dataStream.readInt();
            closeStreams();
            byte[] data = new byte[length - 4];
            resourceStream.read(data);
            resourceStream.close();
            resourceStream = null;
            dataStream = new DataInputStream(new ByteArrayInputStream(data));
            array = new short[dataStream.readInt()];

            for (int i = 0; i < array.length; ++i) {
                array[i] = dataStream.readShort();
            }

            return array;
        } catch (Exception e) {
            e.printStackTrace();
            resourceStream = null;
        }

        return null;
    }

    /**
     * Uses the same header, then an int count and that many bytes. Only IOException is caught, so
     * a missing resource throws NullPointerException to the caller.
     */
    public final byte[] loadByteArray(String filename) {
        byte headerBytes[] = new byte[4];
        int size = 0;
        byte[] array = null;

        try {
            resourceStream = getClass().getResourceAsStream(filename);
            resourceStream.read(headerBytes);
            setSource(headerBytes);
            size = dataStream.readInt();
            closeStreams();
            byte[] data = new byte[size - 4];
            resourceStream.read(data);
            resourceStream.close();
            resourceStream = null;
            dataStream = new DataInputStream(new ByteArrayInputStream(data));
            array = new byte[dataStream.readInt()];

            for (int i = 0; i < array.length; ++i) {
                array[i] = dataStream.readByte();
            }

            return array;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a silhouette of source at the same size: every pixel with a non-zero alpha byte
     * becomes tintColor and every other pixel becomes transparent.
     */
    public static Image tintImage(Image source, int tintColor) {
        Image tinted = Image.createImage(source.getWidth(), source.getHeight());
        int[] pixels = new int[tinted.getWidth() * tinted.getHeight()];
        int[] sourcePixels = new int[source.getWidth() * source.getHeight()];

        // 获取当前Image的RGB数据
        source.getRGB(sourcePixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        tinted.getRGB(pixels, 0, tinted.getWidth(), 0, 0, tinted.getWidth(), tinted.getHeight());

        // 遍历图片中的每一个像素点，像素点不是完全透明时，使用指定颜色替换
        for (int i = 0; i < pixels.length; ++i) {
            // 0xFFFFFF has a zero alpha byte, and createRGBImage is told to process alpha, so
            // these pixels come out transparent. By the same rule, tintColor needs 0xFF in its top
            // byte to be opaque.
            pixels[i] = 0xFFFFFF; // 透明像素点

            // OR-ing with 0xFFFFFF keeps only the alpha byte. 0x80123456 gives 0x80FFFFFF and is
            // tinted, while 0x00123456 gives 0x00FFFFFF and stays transparent.
            if ((sourcePixels[i] | 0xFFFFFF) != 0xFFFFFF) { // 当前点不是透明像素点，改为指定颜色
                pixels[i] = tintColor;
            }
        }

        // 使用新的RGB数据生成新图片
        return Image.createRGBImage(pixels, tinted.getWidth(), tinted.getHeight(), true);
    }

    /**
     * Reads a UTF-8 text resource and splits it into lines. A missing resource leaves the text
     * empty, which comes back as an array holding one empty string.
     */
    public final String[] loadTextLines(String filename) {
        String[] lines = null;
        Object textData = "";

        try {
            byteOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteOutput);
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] buffer = new byte[10240];

        try {
            resourceStream = getClass().getResourceAsStream(filename);

            if (resourceStream != null) {
                // Chunks of up to 10240 bytes are copied until read() returns -1 at the end of the
                // stream.
                for (int bytesRead; (bytesRead = resourceStream.read(buffer)) > 0; ) {
                    dataOutput.write(buffer, 0, bytesRead);
                }

                byte[] utf8Bytes = byteOutput.toByteArray();
                String utf8Text = new String(utf8Bytes, "UTF-8");
                textData = utf8Text;
                resourceStream.close();
            }

            try {
                this.byteOutput.close();
                this.dataOutput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            System.out.println("getTextByUTF Error:" + e.toString());
        } finally {
            resourceStream = null;
            dataOutput = null;
            byteOutput = null;
        }

        Vector vector = new Vector();
        String text = (String) textData;
        int index = 0;

        // Each line is cut one character before its '\n', which drops the '\r' of CRLF text:
        // "ab\r\ncd" gives "ab" and then "\ncd". Every cut after the first starts at the previous
        // '\n', which the loop below strips off. The search starts at offset 1, so a '\n' at
        // offset 0 does not split.
        for (int newlineIdx = text.indexOf("\n", 1); newlineIdx != -1; newlineIdx = text.indexOf("\n", index + 1)) {
            vector.addElement(text.substring(index, newlineIdx - 1));
            index = newlineIdx;
        }

        vector.addElement(text.substring(index, text.length()));
        lines = new String[vector.size()];

        for (int i = 0; i < vector.size(); i++) {
            lines[i] = (String) vector.elementAt(i);
            if (lines[i].length() != 0 && lines[i].charAt(0) == '\n') {
                lines[i] = lines[i].substring(1);
            }
        }

        return lines;
    }

    /**
     * Draws text one character at a time on an 18-pixel pitch. Each row starts at (wrapWidth & 17)
     * / 2, and a new row begins 20 pixels down on '|' or once curX passes wrapWidth - 18. Unless
     * drawAll is set, only the first charsToDraw + 1 characters are drawn, so charsToDraw 4 shows
     * five.
     */
    public final void drawWrappedText(Graphics graphics, String text, int x, int y, int wrapWidth, int colour, boolean drawAll, int charsToDraw) {
        int letterSpace = 18;
        // wrapWidth is used as the line width. Lines start at (wrapWidth & 17) / 2, so a width of 240
        // starts at 8.
        int curX = (wrapWidth & 17) / 2;
        int curY = y;
        graphics.setColor(colour);
        char[] chars = text.toCharArray();
        int visibleIndex = 0;
        int endIndex = drawAll ? chars.length : (charsToDraw < chars.length ? charsToDraw + 1 : chars.length);

        for (int i = 0; i < endIndex; ++i) {
            char letter = chars[i];
            if (letter == '|') {
                curX = (wrapWidth & 17) / 2;
                curY += 20;
            } else {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (curX, curY) is the glyph's
                // top-left corner.
                graphics.drawChar(letter, curX, curY, 20);
                curX += letterSpace;

                // With wrapWidth 240, rows start at 8 and n characters move curX to 8 + 18n. That
                // first passes 222 after 12 characters, so each row holds 12.
                if (curX > wrapWidth - letterSpace) {
                    curX = (wrapWidth & 17) / 2;
                    curY += 20;
                }
            }
        }
    }

    /**
     * Places each character in cell lineOffset + i of a grid with charsPerRow cells per row and
     * 19-pixel rows. A '|' raises lineOffset so that the next character starts a new row. If
     * wrapWidth is narrower than one CJK character, charsPerRow is 0 and the modulo throws
     * ArithmeticException.
     */
    public static void drawTextRows(Graphics graphics, String text, int x, int y, int wrapWidth, int colour) {
        int letterSpace = graphics.getFont().charWidth('一');
        // wrapWidth is used as the row width. Each cell is one CJK character wide, and the leftover
        // is split evenly as left and right margin.
        int charsPerRow = wrapWidth / letterSpace;
        int xOffset = wrapWidth % letterSpace / 2;
        graphics.setColor(colour);
        int lineOffset = 0;

        for (int i = 0; i < text.length(); ++i) {
            String letter = text.substring(i, i + 1);
            if (letter.equals("|") || letter == null) {
                // With charsPerRow 10 and '|' in cell 3, lineOffset grows by 10 - 3 - 1 = 6, so
                // the next character at i + 1 lands in cell 10, the first cell of row 1. A '|'
                // already at a row start lowers lineOffset by 1 instead, so it takes no cell and
                // adds no blank row.
                if ((lineOffset + i) % charsPerRow != 0) {
                    lineOffset += charsPerRow - (lineOffset + i) % charsPerRow - 1;
                    continue;
                }
                --lineOffset;
            } else {
                graphics.drawString(letter, x + xOffset + (lineOffset + i) % charsPerRow * letterSpace, y + 19 * ((lineOffset + i) / charsPerRow), 20);
            }
        }
    }

    /**
     * Fills a rectangle with an ARGB colour after cutting it to the current clip. An opaque colour
     * uses fillRect, a partly transparent one is blended through drawRGB, and a zero alpha byte
     * draws nothing.
     */
    public static void fillColorRect(Graphics graphics, int x, int y, int width, int height, int colour) {
        // MicroEmulator's drawRGB throws outside the screen instead of clipping as MIDP asks, so
        // the rectangle is cut to the clip first.
        int left = Math.max(x, graphics.getClipX()), top = Math.max(y, graphics.getClipY());
        width = Math.min(x + width, graphics.getClipX() + graphics.getClipWidth()) - left;
        height = Math.min(y + height, graphics.getClipY() + graphics.getClipHeight()) - top;
        x = left;
        y = top;
        if (width > 0 && height > 0) {
            int[] rgb;
            int i;
            // -16777216 is 0xFF000000, the mask for the alpha byte.
            if ((colour & -16777216) == -16777216) {
                graphics.setColor(colour);
                graphics.fillRect(x, y, width, height);
            } else if ((colour & -16777216) != 0) {
                // The buffer is filled by doubling, with each arraycopy copying everything set so
                // far. Ten pixels therefore take copies of 1, 2 and 4, then the last 2, instead of
                // one write per pixel.
                rgb = new int[width * height];
                rgb[0] = colour;
                i = 1;

                while (true) {
                    if (i >= rgb.length) {
                        graphics.drawRGB(rgb, 0, width, x, y, width, height, true);
                        break;
                    }

                    int copyLength = i;
                    if (i + copyLength > rgb.length) {
                        copyLength = rgb.length - i;
                    }

                    System.arraycopy(rgb, 0, rgb, i, copyLength);
                    i += copyLength;
                }

                rgb = null;
            }

        }
    }

    /**
     * Breaks text into lines no wider than maxWidth, counting every character as
     * GameData.glyphWidth. '|' forces a break and clears the colour, while '#' and the code after
     * it take no width. Returns null for an empty string.
     * A '^' and the character it escapes take one width together.
     */
    public final String[] splitText(String text, int maxWidth) {
        String[] lines = null;
        int index = 0;
        // The sentinel assigned here marks "no colour". nextColour holds the last '#' code seen,
        // and currentColour is the code carried onto continuation lines after a width break.
        char nextColour = '\u7a7a';
        char currentColour = '\u7a7a';
        int i = -1;
        int linePartCount = 0;
        String linePrefix = null;
        int lineWidth = 0;

        // index is where the current line starts and i scans ahead. When i's width would pass
        // maxWidth, the line is cut before i and i steps back so that character opens the next
        // line. With glyphWidth 12 and maxWidth 24, "#2abc" gives "#2ab" and then "#2c".
        while (index < text.length()) {
            ++i;
            // Only lines after a width break inside the same '|' segment get the prefix, because
            // the first line of a segment carries its codes in its own text.
            if (currentColour != '\u7a7a' && linePartCount > 0) {
                linePrefix = "#" + currentColour;
            } else {
                linePrefix = "";
            }

            // i has passed the end, so the rest of the text from index becomes the last line.
            if (i > text.length() - 1) {
                lines = appendLine(lines, linePrefix + text.substring(index));
                break;
            }

            // The i++, index = i, i-- steps put index just past the '|' while leaving i on it, so
            // the loop's ++i resumes at the next character. Both colours reset, so lines after a
            // forced break get no prefix.
            if (text.charAt(i) == '|') {
                lines = appendLine(lines, linePrefix + text.substring(index, i));
                linePartCount = 0;
                i++;
                index = i;
                i--;
                lineWidth = 0;
                nextColour = '\u7a7a';
                currentColour = '\u7a7a';
            } else if (text.charAt(i) == '^') {
                lineWidth += GameData.glyphWidth;
                if (lineWidth > maxWidth) {
                    lines = appendLine(lines, linePrefix + text.substring(index, i));
                    ++linePartCount;
                    currentColour = nextColour;//续行沿用换行前的颜色
                    index = i;
                    lineWidth = 0;
                    --i;//回退一位，下一轮重新处理该字符
                } else {
                    // The escaped character shares the caret's cell, as drawTextLines draws them.
                    ++i;
                }
            } else if (text.charAt(i) == '#') {
                // The code character after '#' takes no width. A '#' as the last character makes
                // charAt throw StringIndexOutOfBoundsException.
                ++i;
                nextColour = text.charAt(i);
            } else {
                lineWidth += GameData.glyphWidth;
                if (lineWidth > maxWidth) {
                    lines = appendLine(lines, linePrefix + text.substring(index, i));
                    ++linePartCount;
                    currentColour = nextColour;
                    index = i;
                    lineWidth = 0;
                    --i;//回退一位，下一轮重新处理该字符
                }
            }
        }

        return lines;
    }

    /**
     * Returns a new array one longer with newLine at the end, copying the old entries on every
     * call. A null lines means there are no lines yet.
     */
    private static String[] appendLine(String[] lines, String newLine) {
        String[] newLines;
        if (lines == null) {
            newLines = new String[1];
            newLines[0] = newLine;
        } else {
            newLines = new String[lines.length + 1];
            System.arraycopy(lines, 0, newLines, 0, lines.length);
            newLines[newLines.length - 1] = newLine;
        }

        return newLines;
    }

    /**
     * Draws lines firstLine to firstLine + lineCount - 1 and skips indices outside the array. Row
     * i of the call goes at y + i * lineHeight, so the first drawn line sits at y.
     */
    public final void drawTextLines(Graphics graphics, String[] lines, int x, int y, int firstLine, int lineCount, int baseColour) {
        int[] colourMap = new int[]{0, 8307173, 16646122, 6674541, 4044011, 11689977, 16359727, 15348043};
        int currentColour = baseColour;
        graphics.setColor(baseColour);
        String lineText = null;
        int xOffset = 0;

        for (int i = 0; i < lineCount; i++) {
            int lineIndex = i + firstLine;
            if (lineIndex > -1 && lineIndex < lines.length) {
                lineText = lines[lineIndex];
                xOffset = 0;

                for (int j = 0; j < lineText.length(); ++j) {
                    char letter = lineText.charAt(j);
                    if (letter == '^') {//'^' 后的字符按原样绘制
                        // A '^' at the end of a line makes charAt throw
                        // StringIndexOutOfBoundsException.
                        ++j;
                        letter = lineText.charAt(j);
                    } else if (letter == '#') {
                        ++j;
                        char colourCode = lineText.charAt(j);
                        // Codes '1' to '7' pick colourMap entries and '0' returns to baseColour.
                        // The colour is not reset between lines, so it stays in effect on later
                        // lines of this call. Any other character after '#' is skipped and the '#'
                        // itself is drawn.
                        if (colourCode >= '0' && colourCode <= '7') {
                            int colourIndex = Integer.parseInt(colourCode + "");
                            if (colourIndex == 0) {
                                currentColour = baseColour;
                                continue;
                            }

                            currentColour = colourMap[colourIndex];
                            continue;
                        }
                    }

                    // Characters sit on a fixed grid of glyphWidth by lineHeight, the same width
                    // splitText measured with.
                    int letterX = x + xOffset * GameData.glyphWidth;
                    int letterY = y + i * GameData.lineHeight;
                    graphics.setColor(currentColour);
                    graphics.drawChar(letter, letterX, letterY, 20);
                    ++xOffset;
                }
            }
        }

        lineText = null;
    }
}
