/*
 * Draws brackets in a narrow strip between two scrolled views, linking each changed line range on
 * the left to its matching range on the right. The diff and both scroll bars must be set first;
 * until then paint draws nothing. Each vertical position is the line index times the bar's unit
 * increment, minus its scroll value.
 */
package com.norrolor.detorres.fileman;

import bmsi.util.Diff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

public class GrouperComponent extends JComponent {
	private int width;
	private Diff.change diff;
	private JScrollBar leftBar;
	private JScrollBar rightBar;
	
	public GrouperComponent(int width) {
		this.width = width;
	}
	
	public Dimension getPreferredSize() {
		// Only the width is fixed; the layout decides the height.
		return new Dimension(width,0);
	}
	
	public void setDiff(Diff.change diff){
		this.diff = diff;
	}
	
	public void setLeftScrollBar(JScrollBar bar){
		this.leftBar = bar;
	}
	
	public void setRightScrollBar(JScrollBar bar){
		this.rightBar = bar;
	}
	
	public void paint(Graphics g) {
		
		if(diff == null || leftBar == null || rightBar == null){

			return;
			}
			
		int y0;
		int y1;
		int y2;
		int y3;
		
		int leftLineHeight;
		int rightLineHeight;
		int visibleAmount;
		int leftValue;
		int rightValue;
		
		g.setColor(Color.gray);
		
		Diff.change nextChange = diff;
		
		// Each bar's unit increment serves as the pixel height of one line.
		leftLineHeight = leftBar.getUnitIncrement();
		rightLineHeight = rightBar.getUnitIncrement();
		// Subtracting 4 here moves every drawn y down by 4 pixels.
		leftValue = leftBar.getValue()-4;
		rightValue = rightBar.getValue()-4;
		visibleAmount = leftBar.getVisibleAmount();
		
		// Small tick in the middle of the visible area
		g.drawLine(width/2-2, visibleAmount/2+4, width/2+2,visibleAmount/2+4);
		
		// Walks the change list through link until it reaches null, drawing one bracket pair per
		// change.
		do{
			 
			//Draw left groper
			y0 = nextChange.line0*leftLineHeight - leftValue;
	        // With line0=10, deleted=3, height 16 and scroll value 100: y0=160-96=64 and
	        // y1=208-96=112. When deleted is 0, y0 equals y1 and the bracket is flat.
	        y1 = (nextChange.line0+nextChange.deleted)*leftLineHeight - leftValue;
	        g.drawLine(0,y0,5,y0);
	        g.drawLine(5,y0,5,y1);
	        g.drawLine(5,y1,0,y1);
		        
			//Draw right groper
	        y2 = nextChange.line1*rightLineHeight - rightValue;
	        y3 = (nextChange.line1+nextChange.inserted)*rightLineHeight - rightValue;
	        g.drawLine(width-1,y2,width-6,y2);
	        g.drawLine(width-6,y2,width-6,y3);
	        g.drawLine(width-6,y3,width-1,y3);
	        
	        //Draw connecting line
	        g.drawLine(5,(y0+y1)/2,width-6,(y2+y3)/2);
	        
			
		} while((nextChange = nextChange.link) != null);
	}
}
