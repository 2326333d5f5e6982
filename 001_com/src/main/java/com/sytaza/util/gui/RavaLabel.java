/*
 * A Swing label that takes a message key instead of fixed text and shows its translation from
 * Messages, by default with a tooltip from the key "ToolTip_" plus the text and an icon named by
 * the key's ".image" entry. Each label registers itself as a Messages listener, and
 * LanguageChanged resolves the stored keys again, so label and tooltip must keep the untranslated
 * keys. myGetText does every lookup, applying MessageFormat arguments and stripping an optional
 * prefix, while setToolTip and setImage turn keys into the tooltip and icon. The label can also
 * paint a coloured band along its bottom and wrap multi-line text in HTML.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;
import com.sytaza.util.text.StringTools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

public class RavaLabel extends JLabel implements MessagesListener, RavaBackground {
   /**
    * When either flag is set, tooltip keys without a translation are printed to standard output;
    * toolTipDebug also prints each key with its resolved text.
    */
   public static boolean toolTipVerbose = false;
   public static boolean toolTipDebug = false;
   /**
    * Read by the constructors that take a tooltip: when true, each such label starts its own
    * LabelDancer thread.
    */
   public static boolean dancer = false;
   
   /**
    * True only while setImage has loaded an icon; read through isIconSet.
    */
   private boolean iconSet = false;
   
   public boolean required = false;
   
   private boolean useBigImage = false;
   
   public boolean noLang = false;
   
   private boolean htmlWrap = false;
   
   private String prefix;
   
   /**
    * Untranslated message key of the text, kept so it can be resolved again on a language change;
    * tooltip holds the tooltip key the same way.
    */
   String label;
   String tooltip;
   
   /**
    * MessageFormat arguments for label, or null when the text is a plain key.
    */
   Object[] args;
   
   /**
    * Colour of the bottom band drawn by paint; null turns the band off. halfPaintHeight is its
    * height in pixels.
    */
   Color halfPaintColor;
   int halfPaintHeight;
   public boolean drawBorder = false;

   public RavaLabel(String text) {
      // The tooltip key is the text with "ToolTip_" in front, e.g. "Save" uses "ToolTip_Save".
      this(text, "ToolTip_" + text);
   }
   
   public RavaLabel(String text, String tooltip) {
      super(text);
      label = text;
      setToolTip(tooltip);
      setImage(text);
      Messages.addMessagesListener(this);
      if(dancer)
         new LabelDancer(this).start();
   }

   public RavaLabel(String text, int alignment) {
      this(text, alignment, "ToolTip_" + text);
   }
   
   public RavaLabel(String text, int alignment, String tooltip) {
      super(text, alignment);
      label = text;
      setToolTip(tooltip);
      setImage(text);
      Messages.addMessagesListener(this);
      if(dancer)
         new LabelDancer(this).start();
   }

   public RavaLabel(String text, Object[] args) {
      super(text);
      this.label = text;
      this.args = args;
      Messages.addMessagesListener(this);
      // No tooltip key is set here, so tooltip stays null and LanguageChanged skips its tooltip
      // step.
      LanguageChanged();
   }
   
   // Choose between the big and the small image of the label
   public void setUseBigImage(boolean useBigImage) {
      this.useBigImage = useBigImage;
      setImage(label); // Reload images
   }
   
   public void setImage(String imageLabel) {
      setImage(imageLabel, false);
   }
   
   public void setImage(String imageLabel, boolean forceName) {
      if(imageLabel == null || imageLabel.length() == 0) {
         setIcon(null); // clear icon if no imagelabel
         return;
      }
      
      // Property key of the image name, e.g. "Save.image", or "Save.big_image" when useBigImage is
      // on; with forceName the image label itself is used as the image name.
      String prop = imageLabel + "." + (useBigImage ? "big_" : "") + "image";
      String ret = "";
      if(forceName)
         ret = imageLabel;
      else
         ret = Messages.get(prop, false);
      
      // A lookup that returns the key itself is treated as no image entry, so the icon is cleared.
      if(prop.equals(ret) && !forceName) { // Image not found
        iconSet = false;
        setIcon(null);
         return;
      }
      
      // A name that RavaImage cannot load gives null and also clears the icon.
      ImageIcon ii = RavaImage.getImageIcon(ret);
      
      if(ii != null) {
         this.setIcon(ii);
         iconSet = true;
      } else {
         iconSet = false;
         setIcon(null);
      }
   }
   
   public void setToolTip(String tooltip) {
      this.tooltip = tooltip;
      // The key is resolved with the current args; a result that is null, blank or equal to the
      // key counts as no translation.
      String tt = tooltip != null ? myGetText(tooltip, args) : null;
      // no tooltip when the text is empty or has no translation
      if(tt == null || tt.trim().equals("") || tt.equals(tooltip)) {
         if((toolTipVerbose || toolTipDebug) && tooltip != null && !tooltip.trim().equals(""))
            System.out.println("ToolTip not found: " + tooltip);
         tt = null;
      }
      
      if(toolTipDebug && tt != null) {
         System.out.println("ToolTip: " + tooltip + " = " + tt);
      }

      // When no text is found, super.setToolTipText is not called, so any tooltip set earlier
      // stays on the label.
      if(tt != null)
         super.setToolTipText(tt);
   }   
   
   public String getOriginalText() {
      return label;
   }
   
   public String getToolTipText() {
      String ret = super.getToolTipText();
      if(ret != null) {
         // The dismiss delay grows by 100 ms per character, kept between 2 and 10 seconds: 35
         // characters give 3500 ms, 5 give 2000, 150 give 10000. It is set on the shared
         // ToolTipManager, so it applies to every component until the next call.
         int delay = ret.length() * 100;
         delay = delay < 2000 ? 2000 : (delay > 10000 ? 10000 : delay);
         ToolTipManager.sharedInstance().setDismissDelay(delay);
      } else {
         ToolTipManager.sharedInstance().setDismissDelay(1000);
      }
      return ret;
   }

   public JToolTip createToolTip() {
      return new RavaMultiLineToolTip();
   }

   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }
   
   public void changeText(String text) {
      // The prefix goes in front of the key, so prefix "Color_" and text "Red" look up
      // "Color_Red"; myGetText strips it again if the result still carries it.
      changeText(prefix != null ? (prefix + text) : text, null);
   }
   
   public void changeText(String text, Object[] arguments) {
      // Unlike setText, this replaces the stored key and arguments and rebuilds the tooltip key
      // from the new text.
      label = text;
      args = arguments;
      super.setText(htmlWrap ? htmlWrap(myGetText(text, arguments), true) : myGetText(text, arguments));
      setToolTip("ToolTip_" + text);
      setImage(text);
   }

   public void setText(String text) {
      // Only the first key is kept in label, so later setText calls change the shown text but not
      // the key that LanguageChanged resolves.
      if(label == null)
         label = text;

      super.setText(htmlWrap ? htmlWrap(myGetText(text, args), true) : myGetText(text, args));
      setImage(text);
   }

   public void LanguageChanged() {
      // The resolved text passes through setText, which runs myGetText on it again and sets the
      // image from it.
      setText(myGetText(label, args));
      if(tooltip != null) {
         setToolTip(tooltip);
         setImage(label);
      }
   }
   
   public void finalize() throws Throwable {
      Messages.removeMessagesListener(this);
      super.finalize();
   }
   
   private String myGetText(String txt, Object[] args) {
      // With noLang set, keys are shown as given and never looked up.
      if(noLang)
         return txt;
      
      if(args != null) {
         String string = Messages.get(txt);
         try {
            // The translation is used as a MessageFormat pattern, e.g. "{0} rows" with args {5}
            // gives "5 rows"; a pattern that fails to parse or format is returned unformatted.
            MessageFormat form = new MessageFormat(string);
            return form.format(args);
         } catch(Exception e) {
            return string;
         }
      }
      
      if(prefix == null)
         return Messages.get(txt);
      else {
         String ret = Messages.get(txt);
         // Without a translation the key itself is shown minus its prefix: "Color_Red" with prefix
         // "Color_" shows "Red". A translation that starts with the prefix is stripped the same
         // way.
         if(ret.equals(txt) && txt.startsWith(prefix))
            return txt.substring(prefix.length());
         else if(ret.startsWith(prefix))
            return ret.substring(prefix.length());
         else
            return ret;
      }
   }
   
   public void setHalfPaint(Color color) {
      halfPaintColor = color;
   }

   public Color getHalfPaint() {
      return halfPaintColor;
   }

   public void setHalfHeight(int height) {
      this.halfPaintHeight = height;
   }

   public int getHalfHeight() {
      return halfPaintHeight;
   }
   
   public void paint(Graphics g) {
      if(halfPaintColor == null)
         super.paint(g);
      else {
         // The band is drawn after a normal paint, relative to the clip rectangle: with
         // halfPaintHeight 10 and a clip from y 0 to 30, the solid band covers y 18 to 26 and
         // half-transparent 2-pixel lines lie at y 17 and y 26.
         super.paint(g);
         g.setColor(halfPaintColor);
         Rectangle r = g.getClipBounds();
         g.setColor(halfPaintColor);
         g.fillRect(r.x, r.y + r.height - halfPaintHeight - 2, r.width, halfPaintHeight - 1);
         g.setColor(new Color(halfPaintColor.getRed(), halfPaintColor.getGreen(), halfPaintColor.getBlue(), 100));
         g.fillRect(r.x, r.y + r.height - halfPaintHeight - 3, r.width, 2);
         g.fillRect(r.x, r.y + r.height - 4, r.width, 2);

         // The label is painted a second time without its background, so text and icon show on top
         // of the band; the opaque flag is restored afterwards.
         boolean b = isOpaque();
         setOpaque(false);
         super.paint(g);
         setOpaque(b);
      }
   }
   /**
    * Once a second, with Messages.mess2 raised, feeds the label's shown text back through
    * changeText; the loop only ends when an exception is thrown, e.g. an interrupt during sleep.
    */
   private class LabelDancer extends Thread {
      private RavaLabel label;
      public LabelDancer(RavaLabel label) {
         this.label = label;
      }
      public void run() {
         try {
            while(true) {
               Messages.mess2 = true;
               label.changeText(label.getText());
               Messages.mess2 = false;
               sleep(1000);
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   public void setHAlignCenter() {
      setHorizontalAlignment(SwingConstants.CENTER);
   }
   
   public void setRequired(boolean r) {
      required = r;
      // Required labels are enabled and others disabled.
      setEnabled(r);
   }

   public boolean isRequired() {
      return required;
   }

   public boolean isIconSet() {
      return iconSet;
   }

   public void setHTMLWrap(boolean htmlWrap) {
      this.htmlWrap = htmlWrap;
   }
   
   public static String htmlWrap(String str) {
      return htmlWrap(str, false);
   }
   
   public static String htmlWrap(String str, boolean always) {
      boolean needWrap = false;
      // Newlines become <br> tags and force the <html> wrapper, e.g. "a\nb" gives
      // "<html>a<br>b</html>"; other text is wrapped only when always is true.
      if(str.indexOf("\n") >= 0) {
         str = StringTools.replaceAll(str, "\n", "<br>");
         needWrap = true;
      }
      return (needWrap || always ? "<html>" : "") + str + (needWrap || always ? "</html>" : "");
   }
   
   public static void log(String s) {
      System.out.println("[RavaLabel] " + s);
   }

   /**
    * Builds a MouseListener around the given listener
    * @param al ActionListener whose actionPerformed is called on a mouse click
    */
   public void addActionListener(final ActionListener al) {
      // Each call adds another mouse listener; a click calls actionPerformed with a null event, so
      // the listener must not use its argument.
      addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent me) {
            al.actionPerformed(null);
         }
      });
   }
}
