package com.sytaza.util.gui;

import com.sytaza.util.threads.Semaphore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A layout manager that places components in a grid of rows and columns. Column widths and row heights
 * follow the preferred sizes of the components and are then stretched or compressed to fit the container.
 * A number of special row and column behaviours are available, such as a stretch row, a priority column,
 * a label column and external dividers.
 * Layout can overflow horizontally and/or vertically.
 * The layout does not respect any constraints, this layout manager should only be used for elements that
 * in principle are aligned in rows and columns within the row.
 */
public class RavaGridLayout implements LayoutManager{
/**
 * the semaphore is used to prevent multiple threads to mess up data structures of the layout
 */
	Vector<Component> vComps = new Vector<Component>();
	/**
	 * P() and V() bracket every change to vComps and to rows and cols in the add, remove, size and
	 * layout methods.
	 */
	Semaphore sem = new Semaphore("RavaGridLayout");
/**
 * the size of the grid. The grid grows by rows (or columns, see addHeight) when more components
 * are added than it can hold.
 *
 */
	int cols,rows;
/**
 * controls width and height gaps
 *
 */
	int hgap,vgap;
/**
 * noMinimum controls mimimum layout size. If true the minimum layout size is 0,0.
 *
 */
        boolean noMinimum = false;
/**
 * DEFAULT height overflow is off
 *
 */
	public boolean heightOverflow = false;
/**
 * DEFAULT width overflow is off
 *
 */
	public boolean widthOverflow = false;
/**
 * DEFAULT height stretch is on
 *
 */
	public boolean heightStretch = true;
/**
 * DEFAULT width stretch is on
 *
 */
	public boolean widthStretch = true;

/**
 * column holding label components. This column is not stretched or compressed when the width is adjusted.
 * -1 means no label column.
 */
	public int labelCol = -1;

/**
 * a row that receives all excessive height. Good to do this if a row is RavaScrolledPanel.
 */
	public int stretchRow = -1;

/**
 * rows that are skipped when excessive height is distributed among the rows
 */
	public List<Integer> noStretchRows;
/**
 * if set to true the grid grows by rows when more components are added than it can hold, otherwise by columns.
 *
 */
        public boolean addHeight=true;

/**
 * sets priority column for width. This column receives all excessive width. When compressing a layout
 * this column is spared while it is not narrower than the other columns or they are not wider than 32 points.
 *
 */
	public int widthPriority=-1;

/**
 * Width values of columns: leftside:column0 ...
 *
 */
	public int[] widths;
/**
 * height values of rows: topdown:row0 ...
 *
 */
	private int[] heights;

/**
 * centered layout. Used only when width stretch is off.
 *
 */
        public boolean center=false;

/**
 * prints layout debug
 *
 */
	public boolean debug=false;

/**
 * implements layout as external dividers. Current implementation is quite simple with lots of restrictions. The code
 * is however intended to work for both a 1d and 2d grid where all dividers in a 2d grid are treated as representing
 * one single row (for column divider) or one single column (for row divider).
 */
	public boolean externalDividers=false;

/**
 * Array of preferred sizes. Field exists and should not be manipulated except when externalDividers is on. The array is "preferred" in the sense
 * that it remembers the preferred sizes so that after layouting takes place, the resized alues are avaliable here.
 */
	public int[] preferredWidths;

/**
 * Array of preferred heights. See also preferredWidths.
 */
	public int[] preferredHeights;

/**
 * If true the height of components becomes each components preferred height
 */
	public boolean respectComponentPreferredHeight=false;
/**
 * constructs a layout with 0 basic gaps and no minimum layout size.
 *
 */
	public RavaGridLayout(int cols, int rows){
		this(cols,rows,0,0);
	}
        /**
         * This form also turns the minimum layout size off, so minimumLayoutSize returns 0,0.
         */
        public RavaGridLayout(int cols, int rows,int hgap,int vgap){
            this(cols,rows,hgap,vgap,true);
        }

        public RavaGridLayout(int cols, int rows,int hgap,int vgap,boolean noMinimum){
		this.cols=cols;
		this.rows=rows;
		this.hgap=hgap;
		this.vgap=vgap;
                this.noMinimum=noMinimum;
	}

	public void removeAll(){vComps.removeAllElements();}

	public void addLayoutComponent(String name,Component comp){
		// A component already held is ignored before the semaphore is taken, so it never grows the
		// grid twice.
		if(vComps.contains(comp))return;
		sem.P();
		vComps.addElement(comp);
/**
 * dynamic grid handling - grow the grid if it cannot hold all components
 */

		if((cols*rows)<vComps.size())
			if(addHeight)rows++;
			else cols++;
		sem.V();
	};
	public void removeLayoutComponent(Component comp){
		sem.P();
		vComps.removeElement(comp);
		sem.V();
	};
	public Dimension preferredLayoutSize(Container parent){
          // the tree lock before the semaphore, in the order Container.add and remove take them (else two threads deadlock)
          synchronized (parent.getTreeLock()) {
           try{
/**
 * rebuild the component list from the container itself
 */
		 sem.P();
		 // The list is rebuilt in container order. rows and cols only ever grow; removing
		 // components never shrinks the grid.
		 vComps.removeAllElements();
		Component ca[]=parent.getComponents();
		for(int i=0; i<ca.length; i++){
			vComps.add(ca[i]);
	/**
	 * dynamic grid handling
	 */
			if((cols*rows)<vComps.size())
				if(addHeight)rows++;
				else cols++;
		}
		Dimension ret= layoutSize2(true);
		Insets ins=parent.getInsets();
		ret.height += ins.top+ins.bottom;
		ret.width +=  ins.left+ins.right;
                sem.V();
		return ret;
            } catch(Exception e){e.printStackTrace(); return null;}
          }
	};

	/**
	 * With externalDividers a nonzero cached entry wins over the components' sizes. The cache has
	 * one entry per component, not per column, and is replaced by a zeroed array when that count
	 * changes.
	 */
	private int getWidthOfColumn(int col, boolean preferred){
            if(externalDividers){
                if(
                     (preferredWidths==null) ||
                     preferredWidths.length!=vComps.size() ||
                     (col<0 || col>=preferredWidths.length)){
                    preferredWidths=new int[vComps.size()];
                } else if(preferredWidths[col]!=0){
                    return preferredWidths[col];
                }
            }
/**
 * Just pick max width for now.. use the preferred size but
 * remember that this selection may yield an inconsistent state
 * (e.g. the sum of width added is > comp width).
 * The layouter will have to try again until the stop criteria is met.
 */
            int aux=0;
            // Components are stored row by row, so column col holds indices col, col+cols and so
            // on; with 3 columns, column 1 is 1, 4, 7.
            for(int i=col;i<vComps.size();i+=cols){
                try{
                    Component co = vComps.elementAt(i);
                    int width=0;
                    if(co!=null && co.getPreferredSize()!=null)
                        width=co.getPreferredSize().width;
                    // The column takes the widest preferred width; a null component or size counts
                    // as 0.
                    aux=Math.max(aux, width);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(   externalDividers &&
                  (col>=0 && col<preferredWidths.length)){
                preferredWidths[col]=aux;
            }
            return aux;
	}
	/**
	 * Same caching rule as getWidthOfColumn, applied to preferredHeights.
	 */
	private int getHeightOfRow(int row, boolean preferred){

            if(externalDividers){
                if(
                     (preferredHeights==null) ||
                     preferredHeights.length!=vComps.size() ||
                     (row<0 || row>=preferredHeights.length)){
                    preferredHeights=new int[vComps.size()];
                } else if(preferredHeights[row]!=0){
                    return preferredHeights[row];
                }
            }

            // A row covers indices row*cols up to (row+1)*cols-1, cut at the list end; with 3
            // columns, row 2 is 6, 7, 8.
            int aux=0;
            /**
 * Note that this implementation does no special treatment to lables.
 */
            for(int i=row*cols;i<vComps.size() && i<((row+1)*cols);i++){
                Component co = vComps.elementAt(i);
                int height=0;
                try{if(co!=null && co.getPreferredSize()!=null)
                        height=co.getPreferredSize().height;
                aux=Math.max(aux,height);
                } catch(Exception e){e.printStackTrace();}
            }
            if(   externalDividers &&
                  (row>=0 && row<preferredHeights.length)){
                preferredHeights[row]=aux;
            }
            return aux;
	}

	/**
	 * Adds one gap before each column or row plus one after the last, e.g. 3 columns of 50 with
	 * hgap 5 give 150+15+5 = 170. On any exception only the gaps are returned.
	 */
	private Dimension layoutSize2(boolean pref){
            try{
            int all=0;
            for(int row2=0;row2<rows;row2++){
                int height=getHeightOfRow(row2,pref);
                all+=height;
            }
            int alw=0;
            for(int col2=0;col2<cols;col2++){
                int width=getWidthOfColumn(col2,pref);
                alw+=width;
            }
            return new Dimension(alw+hgap*cols+hgap , all+vgap*rows+vgap);
            } catch(Exception e){e.printStackTrace();return new Dimension(hgap,vgap);}
        }

	public Dimension minimumLayoutSize(Container parent){

/**
 * Minimum size is calculated with the same algorithm as the preferred size, unless noMinimum is set.
 */
                if(noMinimum)return new Dimension(0,0);
          synchronized (parent.getTreeLock()) {
            try{
		 sem.P();
		 vComps.removeAllElements();
                 Component[] ca = parent.getComponents();
                 for(int i=0; i<ca.length; i++)
                     {
                         vComps.add(ca[i]);
                         /**
 * dynamic grid handling
 */
                         if((cols*rows)<vComps.size())
                             if(addHeight)rows++;
                             else cols++;
                     }
                     Dimension ret = layoutSize2(false);
                     Insets ins = parent.getInsets();
                     ret.height += ins.top+ins.bottom;
                     ret.width +=  ins.left+ins.right;
                sem.V();
		return ret;
            } catch(Exception e){e.printStackTrace(); return null;}
          }
        };

	/**
	 * Calls setSize(0) on every RavaMultiSize before the compression loop, so each layout starts
	 * them from the same state.
	 */
	private void normalizeMultiSize(){
            Object comp;
            for(int i=0;i<vComps.size();i++){
                comp=vComps.elementAt(i);
            if( RavaMultiSize.class.isAssignableFrom(comp.getClass()) )
                {((RavaMultiSize)comp).setSize(0);}
            }
        }


    /**
     * Acts only on a width shortage. Takes the distinct values in widths in ascending order,
     * starting above 1, and calls setSize(-1) on RavaMultiSize components at matching indices; the
     * first true return ends the search. When no larger value remains, multivalue stays 100000 and
     * the loop stops. Any exception gives false.
     */
    private boolean compressMultiSize(int delta) // returns true if a MultiSize-helper did in fact make a compression of layout by it's own methods.
    {
// Walks the widths from the lowest upwards and asks the MultiSize widgets with that width to shrink.
        try{
            if(delta<0){
                int min=1;
                while(min<100000){
                    int multivalue=100000;
                    for(int i=0;i<vComps.size();i++){
                        if(widths[i%cols]<multivalue && widths[i%cols]>min) multivalue=widths[i%cols];
                    }
                    min=multivalue;
                    for(int i=0;i<vComps.size();i++){
                        if(widths[i%cols]==multivalue){
                            Object comp=vComps.elementAt(i);
                            if( RavaMultiSize.class.isAssignableFrom(comp.getClass()) )
                            {
                                if(((RavaMultiSize)comp).setSize(-1))return(true);
                            }
                        }
                    }
                }
            }
        } catch(Exception e){};
        return(false);
    }

	public void layoutContainer(Container parent){
// rebuild the component list when the container's components have changed
            if(vComps.size()==0 || vComps.size()!=parent.getComponentCount())
                preferredLayoutSize(parent);
            sem.P();
            normalizeMultiSize();
            Dimension pt=parent.getSize();
            Insets ins=parent.getInsets();
            pt.height -= ins.top+ins.bottom;
            pt.width -= ins.left+ins.right;
            int delta=0;
            int deltaY=0;
            int widthZero=0;
            widths=new int[cols];
            // Widths are recomputed on every pass because a RavaMultiSize that shrank reports a
            // new preferred width. Positive deltas are spare space, negative ones a shortage.
            do {
                for(int col2=0;col2<cols;col2++) {widths[col2]=getWidthOfColumn(col2,true);}
                Dimension older=layoutSize2(true);
                deltaY=pt.height-older.height;
                // Overflow drops the shortage, so rows keep their preferred heights and extend
                // past the container.
                if(deltaY<0 && heightOverflow) deltaY=0;
                if(deltaY>0 && !heightStretch) deltaY=0;

                delta=pt.width-older.width;
                if(delta<0 && widthOverflow) delta=0;
                if(delta>0 && !widthStretch){
                    // Half the spare width becomes the left offset, e.g. 40 spare pixels start
                    // every row 20 further right.
                    if (center)
                        widthZero=delta/2;
                    delta=0;
                }
            } while(compressMultiSize(delta));
            heights=new int[rows];
            for(int row=0; row<rows; row++)
                heights[row]=getHeightOfRow(row,true);

            // stretchRow must be below rows; it takes all spare height and the even spread below
            // is skipped.
            if(deltaY>0 && rows>0 && stretchRow >=0 )
                {
                    heights[stretchRow]+= deltaY;
                    deltaY=0;
                }


            // Spare height goes one pixel at a time to the lowest row, ties to the earliest; rows
            // in noStretchRows are not picked except row 0, the starting candidate. E.g. heights
            // 10,20 with 15 spare end as 23,22.
            for(;deltaY>0 && rows>0;)
                {
                    int foundIndex=0;
                    int foundLowest=heights[0];
                    for(int r=1;r<rows;r++)
                        if((noStretchRows ==null || !noStretchRows.contains(r)) && foundLowest>heights[r])
                        {
                            foundLowest=heights[r];
                            foundIndex=r;
                        }
                    deltaY--;
                    heights[foundIndex]++;
                }
          // A shortage is taken one pixel at a time from the tallest row, ties to the earliest;
          // noStretchRows and stretchRow give no protection here.
          for(;deltaY<0 && rows>0;)
                {
                    int foundIndex=0;
                    int foundLowest=heights[0];
                    for(int r=1;r<rows;r++)
                    if(foundLowest<heights[r])
                    {
                        foundLowest=heights[r];
                        foundIndex=r;
                    }
                    deltaY++;
                    heights[foundIndex]--;
                }

// dividers...

		if(externalDividers){
                	// Kept only if no row went negative. getHeightOfRow reads this array back only
                	// while its length equals the component count, as in a one-column grid.
                	boolean b=(heights.length>0);
                	for(int x=0;x<heights.length;x++){
				if(heights[x]<0){
					b=false;
					break;
				}
			}
			if(b){
				preferredHeights=heights;
			}
		}

            // widthPriority must be below cols; that column takes all spare width.
            if(delta>0 && widthPriority>=0)
                {
                    widths[widthPriority]+=delta;
                    delta=0;
                }
            // Otherwise spare width goes one pixel at a time to the narrowest column other than
            // widthPriority and labelCol; with a single column, column 0 gets everything.
            for(;delta>0 && cols>0;)
                {
                    int foundIndex=0;
                    int foundLowest=widths[0];
                    if(widthPriority==0 || labelCol==0)
                        {if(widths.length>1)foundIndex=1; if(widths.length>1)foundLowest=widths[1];}
                    for(int r=1;r<(cols);r++)
                        if(
                        	widthPriority!=r &&
                        	labelCol!=r &&
                        	foundLowest>widths[r])
                        {
                           	if(widths.length>r)foundLowest=widths[r];
                           	if(widths.length>r)foundIndex=r;
                        }
                    delta--;
                    widths[foundIndex]++;
                }
            // A shortage is taken one pixel at a time from the widest column, ties to the
            // earliest; labelCol is skipped. The priority column is passed over only while the
            // widest candidate found so far is above 32.
            for(;delta<0 && cols>0;)
                {
                    int foundIndex=0;
                    int foundLowest=widths[0];
                    int strt=0;
                    if(labelCol==0 || (widthPriority==0 && widths.length>1 && widths[1]>32))
                       { if(widths.length>1)foundIndex=1; if(widths.length>1)foundLowest=widths[1]; strt=1;}
                    for(int r=strt;r<(cols);r++)
                    	{
                        if( (widthPriority!=r || foundLowest<=32) &&
                        	labelCol!=r &&
                        	foundLowest<widths[r])
                        {
                           	if(widths.length>r)foundLowest=widths[r];
                           	if(widths.length>r)foundIndex=r;
                        }
                       }
                    delta++;
                    widths[foundIndex]--;
                }

		if(externalDividers){
                	// Same rule as for heights; getWidthOfColumn reads preferredWidths back only
                	// while its length equals the component count.
                	boolean b=(widths.length>0);
                	for(int x=0;x<widths.length;x++){
				if(widths[x]<0){
					b=false;
					break;
				}
			}
			if(b){
				preferredWidths=widths;
			}
		}

            // Each row starts at hgap plus the centring offset and each cell moves right by the
            // previous width plus hgap; each row moves down by the previous height plus vgap, so
            // row 0 sits at vgap. E.g. hgap 5 and widths 50,60 place cells at x 5 and 60.
            int xareal=widthZero;
            int yareal=0;
            int pribump=0;
            int prefWidth=0;
            int prefHeight=0;
	    if(debug)log(""+vComps.size()+" comps");
		for(int i=0; i<vComps.size(); i++){
                    int row=(i / cols);
                    int col=(i % cols);
                    xareal+=prefWidth+hgap;
                    if(col==0)
                    {
                        yareal+=prefHeight+vgap;
                        xareal=hgap+widthZero;
                    }
                    prefHeight=heights[row];
                    prefWidth=widths[col];
                    Component co = vComps.elementAt(i);

                    pribump=0;
                    // Compares the component index with widthPriority, so only that one component
                    // is enlarged: moved up and left by 2 and made 4 larger.
                    if(widthPriority==i)pribump=2;
                if(debug)log("co.setLocation("+(xareal+ins.left-pribump)+","+(yareal+ins.top-pribump)+");"+
                    "co.setSize("+ (prefWidth + pribump + pribump)+","+ (prefHeight + pribump + pribump)+");");
                // The component keeps its own preferred height and sits at the top of its cell.
                if(respectComponentPreferredHeight){
			co.setSize(prefWidth + pribump + pribump,
			co.getPreferredSize().height);
			}
		else
			co.setSize(prefWidth + pribump + pribump,
			prefHeight + pribump + pribump);
		co.setLocation(xareal+ins.left-pribump,yareal+ins.top-pribump);
                }
		sem.V();
	};
	public void log(String s){
            if(debug)System.out.println("[RavaGridLayout] "+s);
	}

	/**
	 * Picks the column of c, or clears the priority if it already is that column; a component not
	 * in the layout also clears it. Takes effect at the next layout.
	 */
	public void toggleWidthPriority(Component c){
	    int index=vComps.indexOf(c);
	    if(index<0)widthPriority=-1;
	    else{
		int col=index%cols;
		if(widthPriority==col)
		    widthPriority=-1;
		else
		    widthPriority=col;
	    }
	}

	public boolean isDivider(Point point){
		return getDivider(point)>0;
	}
	/**
	 * number is the boundary between entries number-1 and number. left sums the entries before
	 * number-1, space is both neighbours together, and the left one becomes pointer offset minus
	 * left, kept 20 from either end. E.g. sizes 100,100,100, number 2, pointer at 230 become
	 * 100,130,70. Gaps and insets are not counted.
	 */
	public void moveDivider(int number, Point p){
		int delta=isVertical()?p.y:p.x;
		int[] ia=isVertical()?preferredHeights:preferredWidths;
                if(externalDividers){
                        try{
                                int right=0;
                            {
                        		int left=0;
                        		int space=0;
                			for(int x2=0;x2<=number;x2++){
                    				if(x2<=number-2)
	                				left+=ia[x2];
                    				right+=ia[x2];
                			}
	                		int leftSize = delta-left;
        	        		space=right-left;

					if(leftSize<20)leftSize=20;
					if(leftSize>space-20)leftSize=space-20;
					int rightSize=space-leftSize;
                			ia[number]=rightSize;
					ia[number-1]=leftSize;
                            }
                       } catch(Exception e){e.printStackTrace();}
		}
	}
	/**
	 * Same arithmetic with a fixed position of 20, so when the pair spans at least 40 the left
	 * neighbour ends at 20 and the rest goes right; 100,100 at number 1 become 20,180.
	 */
	public void expandCollapseDivider(int number){
		int delta=isVertical()?20:20;
		int[] ia=isVertical()?preferredHeights:preferredWidths;
                if(externalDividers){
                        try{
                                int right=0;
                            {
                        		int left=0;
                        		int space=0;
                			for(int x2=0;x2<=number;x2++){
                    				if(x2<=number-2)
	                				left+=ia[x2];
                    				right+=ia[x2];
                			}
	                		int leftSize = delta-left;
        	        		space=right-left;

					if(leftSize<20)leftSize=20;
					if(leftSize>space-20)leftSize=space-20;
					int rightSize=space-leftSize;
                			ia[number]=rightSize;
					ia[number-1]=leftSize;
                            }
                        } catch(Exception e){e.printStackTrace();}
		 }
	}
	public boolean isVertical(){return cols==1;}
	/**
	 * Uses sizes from the last layout, measured from 0 without gaps or insets; a point within 10
	 * pixels of the end of entry x gives x+1. The outer edge is never a divider, and before any
	 * layout the result is -1.
	 */
	public int getDivider(Point p){
		int delta;
		int[] sizes;
		if(cols==1){
			delta=p.y;
			sizes=heights;
		} else {
			delta=p.x;
			sizes=widths;
		}
		int total=0;
		for(int x=0;sizes!=null && x<sizes.length-1; x++){
			total+=sizes[x];
			if(total-10<delta && delta<total+10)
				return x+1;
		}
		return -1;
	}
	/**
	 * Duplicates are kept; rows are matched by value when spare height is spread.
	 */
	public void addNoStretchRow(int rowX){
		if(noStretchRows==null) noStretchRows=new ArrayList<Integer>();
		noStretchRows.add(Integer.valueOf(rowX));
	}
}
