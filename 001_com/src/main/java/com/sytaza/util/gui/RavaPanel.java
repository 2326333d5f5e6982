/*
 * Transparent Swing panel carrying display flags (bar, green bar, dialog, group, shade, alpha,
 * quick-access toolbar) with getters. Its static helpers wrap a component in a labelled border
 * frame, a dialog-style shadow frame, a popup frame or a scroll pane. Enable and alpha changes are
 * passed down to child components, and focus requests can be sent on to a chosen target. With
 * setResizeable(true), an inner mouse listener lets the user drag or double-click the dividers of
 * a RavaGridLayout. getPreferredSizes and setPreferredSizes save and restore that layout's sizes
 * as a string.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaData;
import com.sytaza.util.algorithms.IntegerArrayTools;
import com.sytaza.util.gui.lnf.Evo9LNF;
import com.sytaza.util.gui.lnf.evo9.Evo9PanelUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RavaPanel extends JPanel implements RavaActionListener, RavaEnable {
    private String group;
    private String name;
    private Image backgroundGroupImage;
    private ImageIcon backgroundImage;
    private boolean bar=false;
    private boolean greenBar=false;
    private boolean dialog=false;
    private boolean bGroup;
    private boolean bShade;
    private float alpha=1f;
    private boolean quickAccessToolbar=false;
    private JComponent focusTarget;
    private MyResizeMouseListener myResizeMouseListener;

    public RavaPanel() {
        setOpaque(false);
    }

    public RavaPanel(String name) {
        setOpaque(false);
        this.name = name;
    }

    public RavaPanel(LayoutManager lm, String name, String group) {
        this(lm, name);
        setPanelGroup(group);
    }

    public RavaPanel(LayoutManager lm, String name) {
        this(lm);
        setPanelName(name);
    }

    /**
     * Only the constructors taking a layout load a group background image; the two without a
     * layout leave it null.
     */
    public RavaPanel(LayoutManager lm) {
        super(lm);
        setPanelGroup("default.jpg");
    }

    /**
     * Also enables or disables the direct children; deeper descendants follow only if those
     * children pass the change on themselves.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        for (int i=0; i<getComponentCount(); i++) {
            Component c=getComponent(i);
            c.setEnabled(b);
        }
    }

    /**
     * Unlike the private String overload of the same name, this only sets a flag.
     */
    public void setPanelGroup(boolean b) {
        bGroup=b;
    }

    public boolean isPanelGroup() {
        return bGroup;
    }

    public void setPanelShade(boolean b) {
        bShade=b;
    }

    public boolean isPanelShade() {
        return bShade;
    }

    /**
     * Loads the image named background/<group>; a null group clears it.
     */
    private void setPanelGroup(String group) {
        this.group=group;
        if (group!=null) {
            backgroundGroupImage=RavaImage.getImage("background/"+group);
        }
        else {
            backgroundGroupImage=null;
        }
    }

    private void setPanelName(String name) {
        this.name=name;
    }

    /**
     * Draws the group image at the panel origin, on top of the normal background painting.
     */
    public void paintPanelComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(backgroundGroupImage,0,0,this);
    }

    public void setBackGroundImage(String image) {
        backgroundImage=RavaImage.getImageIcon(image);
    }

    public ImageIcon getBackGroundImage() {
        return backgroundImage;
    }

    public static void log(String s) {
        System.out.println("[RavaPanel] "+s);
    }

    public void setBar(boolean b) {
        this.bar=b;
    }

    public boolean isBar() {
        return bar;
    }

    /**
     * Switching the green bar on or off also sets bar to the same value.
     */
    public void setGreenBar(boolean b) {
        this.bar=b;
        greenBar=b;
    }

    public boolean isGreenBar() {
        return greenBar;
    }

    public void setDialog(boolean b) {
        dialog=b;
    }

    public boolean isDialog() {
        return dialog;
    }

    /**
     * Sets alpha here and recursively in nested RavaPanel children, and returns how many panels
     * were set. E.g. a panel with two RavaPanel children, one of which holds another, returns 4.
     * Children of other types are not searched.
     */
    public int setAlpha(float alpha) {
        int count=1;
        this.alpha=alpha;

        Component[] ca=getComponents();
        for (int i=0; ca!=null && i<ca.length; i++) {
            if (RavaPanel.class.isAssignableFrom(ca[i].getClass())) {
                RavaPanel rp=(RavaPanel) ca[i];
                count+=rp.setAlpha(alpha);
            }
        }
        return count;
    }

    public float getAlpha() {
        return alpha;
    }

    public void ravaActionPerformed(String action, RavaData rd) {

    }

    /**
     * Passes the modifier only to direct children that implement RavaEnable.
     */
    public void enable(String modifier) {
        for (int i=0; i<getComponentCount(); i++) {
            Component c=getComponent(i);
            if (RavaEnable.class.isAssignableFrom(c.getClass())) {
                ((RavaEnable) c).enable(modifier);
            }
        }
    }

    public void setQuickAccessToolbar(boolean b) {
        this.quickAccessToolbar=b;
    }

    public boolean isQuickAccessToolbar() {
        return quickAccessToolbar;
    }

    /**
     * Runs Swing's standard revalidate, which queues a layout, then the immediate invalidate,
     * validate and repaint of the override below.
     */
    public void revalidateF() {
        super.revalidate();
        revalidate();
    }

    /**
     * Lays out at once instead of queuing, so sizes are current when this returns.
     */
    public void revalidate() {
        invalidate();
        validate();
        repaint();
    }

    /**
     * Wraps this panel with its name as the top label. If this panel has a focus target, the
     * wrapper sends focus to this panel, which passes it on to its target.
     */
    public RavaPanel wrap() {
        setOpaque(false);
        RavaPanel ret=RavaPanel.wrap(name,this,true);
        if (getFocusTarget()!=null) {
            ret.setFocusTarget(this);
        }
        return ret;
    }

    public RavaPanel wrapBottom(boolean pad) {
        setOpaque(false);
        return RavaPanel.wrap(name,this,false,pad);
    }

    public RavaPanel wrap(String name) {
        setOpaque(false);
        return RavaPanel.wrap(name,this,true);
    }

    public static RavaPanel wrap(String name, Component comp) {
        return wrap(name,comp,false);
    }

    public static RavaPanel wrap(String name, Component comp, boolean topLabel) {
        return wrap(name,comp,topLabel,true);
    }

    public static RavaPanel wrap(String name, Component comp, boolean topLabel, boolean pad) {
        RavaPanel ret=new RavaPanel();
        return wrap(ret,name,comp,topLabel,pad);
    }

    /**
     * Builds a BorderLayout frame around comp. With topLabel the name goes in the top label and
     * the bottom label is blank; without it the reverse. The blank label is sized 5x5 with pad, or
     * 0x0 without. The result is flagged as a bar.
     */
    protected static RavaPanel wrap(RavaPanel ret, String name, Component comp, boolean topLabel, boolean pad) {
        ret.setLayout(new BorderLayout());
        ret.add(comp,BorderLayout.CENTER);
        RavaLabel labelTop= new RavaLabel((name!=null && topLabel?name:" "));
                if (!topLabel) labelTop.setPreferredSize(pad?new Dimension(5,5):new Dimension(0,0));
        labelTop.setHAlignCenter();
        labelTop.setFont(Evo9LNF.sFont);
        ret.add(labelTop,BorderLayout.NORTH);
        RavaLabel label= new RavaLabel((name!=null && !topLabel?name:" "));
                if (topLabel) label.setPreferredSize(pad?new Dimension(5,5):new Dimension(0,0));
        label.setHAlignCenter();
        label.setFont(Evo9LNF.sFont);
        ret.add(label,BorderLayout.SOUTH);
        ret.setBar(true);
        ret.setOpaque(false);
        return ret;
    }

    public RavaPanel wrapPopup() {
        return wrapPopup(this);
    }

    /**
     * Builds a popup: the dialog margins plus 16 pixels on the left and right, a question image on
     * the west side, the content in the centre with a 16-pixel border, and empty title and button
     * panels. All of it is then wrapped by shadow(), whose labels are blank because the new panel
     * has no name.
     */
    public static RavaPanel wrapPopup(RavaPanel rapa) {
        RavaPanel rp=new RavaPanel();
        int[] ia=getDialogMargins();
        rp.setBorder(new EmptyBorder(ia[0],ia[1]+16,ia[2],ia[3]+16));
        rp.setLayout(new BorderLayout());
        RavaPanel rpup=new RavaPanel();
        rpup.setLayout(new BorderLayout());
        rpup.add(rapa,BorderLayout.CENTER);
        rpup.setBorder(new EmptyBorder(16,16,16,16));
        RavaLabel rlImage=new RavaLabel("GuiImage_Question");
        RavaPanel buttons=new RavaPanel();
        RavaPanel c=new RavaPanel();
        RavaPanel rpTitle=new RavaPanel();
        rpTitle.setLayout(new BorderLayout());
        rpTitle.add(c,BorderLayout.EAST);
        rp.add(rpTitle,BorderLayout.NORTH);
        RavaPanel rpImage=new RavaPanel();
        rpImage.setLayout(new BorderLayout());
        rpImage.add(rlImage,BorderLayout.NORTH);
        rp.add(rpImage,BorderLayout.WEST);
        rp.add(rpup,BorderLayout.CENTER);
        rp.add(buttons,BorderLayout.SOUTH);
        return rp.shadow();
    }

    protected static RavaPanel noWrap(RavaPanel ret, Component comp) {
        ret.setLayout(new BorderLayout());
        ret.add(comp,BorderLayout.CENTER);
        return ret;
    }

    /**
     * Like wrap(), but makes a dialog-style frame with the name in the bottom label.
     */
    public RavaPanel shadow() {
        setOpaque(false);
        RavaPanel ret=RavaPanel.shadow(name,this,false,true);
        if (getFocusTarget()!=null) {
            ret.setFocusTarget(this);
        }
        return ret;
    }

    /**
     * The parent must be a RavaPanel, or the cast throws. Clearing the parent's preferred size
     * makes it be measured afresh before the same widening rule as in shadow() is applied.
     */
    public void resizeShadow() {
        RavaPanel rapa=(RavaPanel) getParent();
        rapa.setPreferredSize(null);
        Dimension d=rapa.getPreferredSize();
        // Widens a frame lower than 400 to at least 1.7 times its height; e.g. 200x300 becomes
        // 510x300, while a height of 400 or more is left as it is.
        if (d.width<d.height*1.7 && d.height<400) {
            d.width=(int) (d.height*1.7);
            rapa.setPreferredSize(d);
        }
        rapa.setMinimumSize(d);
        System.out.println("Min size: "+d);
        setMinimumSize(getPreferredSize());
        rapa.revalidateF();
    }

    /**
     * Same frame as wrap, but flagged as a dialog, and its minimum size is fixed to the preferred
     * size after any widening.
     */
    public static RavaPanel shadow(String name, Component comp, boolean topLabel, boolean pad) {
        RavaPanel ret=new RavaPanel();
        ret.setLayout(new BorderLayout());
        ret.add(comp,BorderLayout.CENTER);
        RavaLabel labelTop= new RavaLabel((name!=null && topLabel?name:" "));
                if (!topLabel) labelTop.setPreferredSize(pad?new Dimension(5,5):new Dimension(0,0));
        labelTop.setHAlignCenter();
        labelTop.setFont(Evo9LNF.sFont);
        ret.add(labelTop,BorderLayout.NORTH);
        RavaLabel label= new RavaLabel((name!=null && !topLabel?name:" "));
                if (topLabel) label.setPreferredSize(pad?new Dimension(5,5):new Dimension(0,0));
        label.setHAlignCenter();
        label.setFont(Evo9LNF.sFont);
        ret.add(label,BorderLayout.SOUTH);
        ret.setDialog(true);
        ret.setOpaque(false);
        Dimension d=ret.getPreferredSize();
        if (d.width<d.height*1.7 && d.height<400) {
            d.width=(int) (d.height*1.7);
            ret.setPreferredSize(d);
        }
        ret.setMinimumSize(d);
        System.out.println("Mini size: "+d);
        return ret;
    }

    public static Component wrapScroll(Component comp) {
        return wrapScroll(comp,20,30);
    }

    public static Component wrapScroll(Component comp, int vsbp, int hsbp) {
        return wrapScroll(comp,vsbp,hsbp,false);
    }

    /**
     * Only components at least 400 high or 700 wide, or any component when force is set, go into a
     * scroll pane with a fixed 500x200 preferred and minimum size. Smaller ones are returned
     * unchanged.
     */
    public static Component wrapScroll(Component comp, int vsbp, int hsbp, boolean force) {
        Dimension d=comp.getPreferredSize();
        if (force || (d.height>=400 || d.width>=700)) {
            RavaPanel rp=new RavaPanel();
            rp.setOpaque(false);
            rp.setLayout(new BorderLayout());
            rp.add(comp,BorderLayout.CENTER);
            RavaScrollPane rsp=new RavaScrollPane(rp, vsbp, hsbp);
            rsp.setOpaque(false);
            rsp.setPreferredSize(new Dimension(500,200));
            rsp.setMinimumSize(new Dimension(500,200));
            return rsp;
        }
        else {
            return comp;
        }
    }

    public static int[] getDialogMargins() {
        return Evo9PanelUI.getDialogMargins();
    }


    /**
     * Sends focus to the target when one is set, otherwise behaves as usual.
     */
    public void requestFocus() {
        if (focusTarget!=null) {
            focusTarget.requestFocus();
        }
        else {
            super.requestFocus();
        }
    }

    public void setFocusTarget(JComponent target) {
        this.focusTarget=target;
    }

    public JComponent getFocusTarget() {
        return focusTarget;
    }

    /**
     * Passing false does nothing, and each call with true adds another listener.
     */
    public void setResizeable(boolean b) {
        if (b) {
            myResizeMouseListener=new MyResizeMouseListener();
            addMouseListener(myResizeMouseListener);
            addMouseMotionListener(myResizeMouseListener);
        }
    }

    /**
     * Works only with a RavaGridLayout; any other layout throws ClassCastException. The list holds
     * heights for a vertical layout and widths otherwise.
     */
    public String getPreferredSizes() {
        RavaGridLayout rgl=(RavaGridLayout) getLayout();
        int[] ia=(rgl.isVertical()?rgl.preferredHeights:rgl.preferredWidths);
        return IntegerArrayTools.arrayToStringList(ia);
    }

    /**
     * The parsed array replaces the layout's array for its orientation, and the panel is then laid
     * out again at once.
     */
    public void setPreferredSizes(String s) {
        int[] ia=IntegerArrayTools.stringListToArray(s);
        RavaGridLayout rgl=(RavaGridLayout) getLayout();
        if (rgl.isVertical()) {
            rgl.preferredHeights=ia;
        }
        else {
            rgl.preferredWidths=ia;
        }
        revalidate();
    }

    /**
     * Tracks a divider drag: moving over a divider marks it draggable, a press records which
     * divider it is, dragging moves it, and release resets the state. Events do nothing unless the
     * layout is a RavaGridLayout.
     */
    private class MyResizeMouseListener implements MouseMotionListener, MouseListener {
        private boolean isDraggable=false;
        private int divider=-1;
        Cursor widthCursor=new Cursor(Cursor.W_RESIZE_CURSOR);
        Cursor heightCursor=new Cursor(Cursor.S_RESIZE_CURSOR);
        Cursor defaultCursor=Cursor.getDefaultCursor();

        public void mouseMoved(MouseEvent e) {
            Point p=e.getPoint();
            if (RavaGridLayout.class.isAssignableFrom(getLayout().getClass())) {
                RavaGridLayout rgl=(RavaGridLayout) getLayout();
                isDraggable=rgl.isDivider(p);
                if (isDraggable) {
                    setCursor((rgl.isVertical()?heightCursor:widthCursor));
                }
                else {
                    setCursor(defaultCursor);
                }
            }
        }

        public void mouseDragged(MouseEvent e) {
            // Needs both a hover over a divider and a press that recorded one; otherwise dragging
            // does nothing.
            if (isDraggable && divider>=0 && RavaGridLayout.class.isAssignableFrom(getLayout().getClass())) {
                RavaGridLayout rgl=(RavaGridLayout) getLayout();
                setCursor((rgl.isVertical()?heightCursor:widthCursor));
                rgl.moveDivider(divider,e.getPoint());
                RavaPanel.this.revalidate();
            }
        }

        public void mouseClicked(MouseEvent e) {
            System.out.println("mouse clicked "+e.getClickCount());
            // A double click on a divider toggles it between expanded and collapsed.
            if (e.getClickCount()==2 && RavaGridLayout.class.isAssignableFrom(getLayout().getClass()) && ((RavaGridLayout) getLayout()).isDivider(e.getPoint())) {
                System.out.println("Draggable "+isDraggable);
                RavaGridLayout rgl=(RavaGridLayout ) getLayout();
                int div=rgl.getDivider(e.getPoint());
                System.out.println("Div "+div);
                setCursor((rgl.isVertical()?heightCursor:widthCursor));
                rgl.expandCollapseDivider(div);
                RavaPanel.this.revalidate();
            }
        }

        public void mousePressed(MouseEvent e) {
            if (RavaGridLayout.class.isAssignableFrom(getLayout().getClass())) {
                RavaGridLayout rgl=(RavaGridLayout) getLayout();
                if (isDraggable) {
                    divider=rgl.getDivider(e.getPoint());
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            isDraggable=false;
            divider=-1;
            setCursor(defaultCursor);
        }

        public void mouseEntered(MouseEvent e) {

        }

        public void mouseExited(MouseEvent e) {
            setCursor(defaultCursor);
        }
    }
}
