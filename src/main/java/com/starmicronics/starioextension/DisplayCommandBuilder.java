/*
 * Builds a byte command stream for a 160 by 40 pixel display. Each append method adds one byte
 * array to the public commands list in call order: control codes and settings as fixed byte
 * sequences with one chosen parameter byte, bitmaps as a two-byte prefix plus 800 column-packed
 * bytes, and user-defined glyphs as a header plus a zero-padded pattern. getCommands hands the
 * list to u0.b, and getPassThroughCommands does the same on a copy that starts with a length
 * header. The list is never cleared here, so repeated calls to either getter include everything
 * appended so far.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class DisplayCommandBuilder implements IDisplayCommandBuilder {
   public static final int WIDTH = 160;
   public static final int HEIGHT = 40;
   public static final int BYTES_PER_COLUMN = 5;
   /**
    * Shared by every append method and read by both getters; entries keep the order in which they
    * were appended.
    */
   public List<byte[]> commands = new ArrayList();

   @Override
   public void append(byte ch) {
      // Wraps the single byte in its own array so every entry in commands is a byte array.
      this.append(new byte[]{ch});
   }

   @Override
   public void append(byte[] data) {
      this.commands.add(data);
   }

   public void appendBackSpace() {
      this.append((byte)8);
   }

   public void appendBitmap(Bitmap source, boolean enableBidirectional) {
      byte[] printData = new byte[]{(byte)27, (byte)32};
      byte[] imageData = new byte[800];
      Bitmap scaledBitmap = source;
      // Any other size is stretched to exactly 160 by 40 without keeping the aspect ratio, and
      // filtering is off.
      if(source.getWidth() != 160 || source.getHeight() != 40) {
         scaledBitmap = Bitmap.createScaledBitmap(source, 160, 40, false);
      }

      j rasterConverter = new j(scaledBitmap, enableBidirectional, 160, false, ICommandBuilder.BitmapConverterRotation.Normal);

      // Each of the 160 columns is packed into 5 bytes of 8 vertical pixels.
      for(int x = 0; x < 160; x++) {
         // Byte j of column x covers rows j*8 to j*8+7, with the top row in the most significant
         // bit after the eight shifts; for example x=2, j=3 covers rows 24 to 31 and lands at
         // index 13.
         for(int j = 0; j < 5; j++) {
            int bitSet = 0;

            for(int i = 0; i < 8; i++) {
               bitSet <<= 1;
               // A bit is set only where a(x, row) returns false.
               if(!rasterConverter.a(x, j * 8 + i)) {
                  bitSet |= 1;
               }
            }

            imageData[x * 5 + j] = (byte)bitSet;
         }
      }

      this.append(printData);
      this.append(imageData);
   }

   public void appendCarriageReturn() {
      this.append((byte)13);
   }

   public void appendClearScreen() {
      this.append(new byte[]{(byte)27, (byte)91, (byte)50, (byte)74});
   }

   public void appendCodePage(CodePageType codePageType) {
      // Any code page type not listed below keeps the value 48.
      byte n = 48;
      switch(codePageType) {
         case Katakana:
            n = 49;
            break;
         case CP850:
            n = 50;
            break;
         case CP860:
            n = 51;
            break;
         case CP863:
            n = 52;
            break;
         case CP865:
            n = 53;
            break;
         case CP1252:
            n = 54;
            break;
         case CP866:
            n = 55;
            break;
         case CP852:
            n = 56;
            break;
         case CP858:
            n = 57;
            break;
         case Japanese:
            n = 58;
            break;
         case SimplifiedChinese:
            n = 59;
            break;
         case TraditionalChinese:
            n = 60;
            break;
         case Hangul:
            n = 61;
      }

      // Uses the same two-byte prefix as appendInternational, which sends values 0 to 13 where
      // this method sends 48 to 61.
      this.append(new byte[]{(byte)27, (byte)82, n});
   }

   public void appendContrastMode(ContrastMode contrastMode) {
      // Any contrast mode not listed keeps the middle value 3, with the minus modes below it and
      // the plus modes above.
      byte n = 3;
      switch(contrastMode) {
         case Minus3:
            n = 0;
            break;
         case Minus2:
            n = 1;
            break;
         case Minus1:
            n = 2;
            break;
         case Plus1:
            n = 4;
            break;
         case Plus2:
            n = 5;
            break;
         case Plus3:
            n = 6;
      }

      this.append(new byte[]{(byte)27, (byte)92, (byte)63, (byte)76, (byte)68, n, (byte)3});
   }

   public void appendCursorMode(CursorMode cursorMode) {
      // Any cursor mode other than Blink or On sends 0.
      byte n = 0;
      switch(cursorMode) {
         case Blink:
            n = 1;
            break;
         case On:
            n = 2;
      }

      this.append(new byte[]{(byte)27, (byte)92, (byte)63, (byte)76, (byte)67, n});
   }

   public void appendDeleteToEndOfLine() {
      this.append(new byte[]{(byte)27, (byte)91, (byte)48, (byte)75});
   }

   public void appendHomePosition() {
      this.append(new byte[]{(byte)27, (byte)91, (byte)72, (byte)39});
   }

   public void appendHorizontalTab() {
      this.append((byte)9);
   }

   public void appendInternational(InternationalType internationalType) {
      byte n = 0;
      switch(internationalType) {
         case France:
            n = 1;
            break;
         case Germany:
            n = 2;
            break;
         case UK:
            n = 3;
            break;
         case Denmark:
            n = 4;
            break;
         case Sweden:
            n = 5;
            break;
         case Italy:
            n = 6;
            break;
         case Spain:
            n = 7;
            break;
         case Japan:
            n = 8;
            break;
         case Norway:
            n = 9;
            break;
         case Denmark2:
            n = 10;
            break;
         case Spain2:
            n = 11;
            break;
         case LatinAmerica:
            n = 12;
            break;
         case Korea:
            n = 13;
      }

      this.append(new byte[]{(byte)27, (byte)82, n});
   }

   public void appendLineFeed() {
      this.append((byte)10);
   }

   public void appendSpecifiedPosition(int x, int y) {
      // Out-of-range values fall back to 1 rather than failing, so (25, 2) gives column 1, row 2.
      byte row = (byte)(1 > y || y > 2?1:y);
      byte column = (byte)(1 > x || x > 20?1:x);
      this.append(new byte[]{(byte)27, (byte)91, row, (byte)59, column, (byte)72});
   }

   public void appendTurnOn(boolean turnOn) {
      this.append(new byte[]{(byte)27, (byte)91, (byte)(turnOn?1:0), (byte)80});
   }

   public void appendUserDefinedCharacter(int position, int byteCount, byte[] userDefinedCharacter) {
      // position and byteCount are cast to byte, so only their low eight bits are sent.
      this.append(new byte[]{(byte)27, (byte)92, (byte)63, (byte)76, (byte)87, (byte)1, (byte)59, (byte)position, (byte)59, (byte)byteCount, (byte)59});
      // The pattern always takes 16 bytes: a longer array is cut to its first 16, a shorter one is
      // zero-padded, and null gives 16 zero bytes.
      byte[] data = new byte[16];
      if(userDefinedCharacter != null) {
         if(16 <= userDefinedCharacter.length) {
            System.arraycopy(userDefinedCharacter, 0, data, 0, 16);
         } else {
            System.arraycopy(userDefinedCharacter, 0, data, 0, userDefinedCharacter.length);
         }
      }

      this.append(data);
   }

   public void appendUserDefinedDbcsCharacter(int position, int code, byte[] userDefinedCharacter) {
      // The code is split into a high byte and a low byte; 33088, for example, becomes 129 and 64.
      this.append(new byte[]{(byte)27, (byte)92, (byte)63, (byte)76, (byte)87, (byte)2, (byte)59, (byte)position, (byte)59, (byte)(code / 256), (byte)(code % 256), (byte)59});
      // The pattern always takes 32 bytes, truncated or zero-padded the same way as in
      // appendUserDefinedCharacter.
      byte[] data = new byte[32];
      if(userDefinedCharacter != null) {
         if(32 <= userDefinedCharacter.length) {
            System.arraycopy(userDefinedCharacter, 0, data, 0, 32);
         } else {
            System.arraycopy(userDefinedCharacter, 0, data, 0, userDefinedCharacter.length);
         }
      }

      this.append(data);
   }

   public byte[] getCommands() {
      return u0.b(this.commands);
   }

   public byte[] getPassThroughCommands() {
      // Prefix the commands with a pass-through header carrying their total length.
      int imageDataSize = u0.a(this.commands);
      // The length is sent low byte first; a value of 805 gives 37 then 3.
      byte length1 = (byte)(imageDataSize % 256);
      byte length2 = (byte)(imageDataSize / 256);
      // The header goes into a copy, so commands itself is left unchanged and the length is taken
      // before the header exists.
      List rawCommands = new ArrayList(this.commands);
      rawCommands.add(0, new byte[]{(byte)27, (byte)29, (byte)66, (byte)64, length1, length2});
      return u0.b(rawCommands);
   }
}
