/*
 * Base full-screen canvas that paints a white background, an optional gradient title bar and a
 * bottom bar with left and right soft-key labels. Each paint recomputes width, height, font,
 * lineHeight and barHeight, which subclasses read after calling super.paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TitledCanvas extends Canvas
{
	private String title, leftText, rightText;
	/**
	 * Set only in paint, so these are zero before the first paint.
	 */
	int height, width;
	int lineHeight;
	protected Font font;
	protected int barHeight;
	
	public TitledCanvas()
	{
	}
	
	public TitledCanvas(String title, String lText, String rText)
	{
		this.title = title;
		this.leftText = lText;
		this.rightText = rText;
		// paint sets full-screen mode again each time.
		this.setFullScreenMode(true);
	}
	
	protected void paint(Graphics g)
	{
		setFullScreenMode(true);
		
		width = getWidth();
		height = getHeight();

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        
        lineHeight = font.getHeight();
        // Both bars are one text line plus 5 pixels high.
        barHeight = lineHeight+5;
        
        int yPosn = lineHeight+5;
        
        // An empty title skips the title bar and leaves that area white.
        if(!"".equals(title))
        {
        // draw the title
	        Utils.drawGradient(g, 0, 0, width, barHeight, true, 0x000000, 0xC0C0C0, 0.9);
	        
	        g.setColor(0xFAFA);
	        g.drawString(title, width / 2, yPosn-2, Graphics.BOTTOM | Graphics.HCENTER);
        }
        
        // draw the softkey labels
	    Utils.drawGradient(g, 0, height-barHeight, width, barHeight, true, 0xC0C0C0, 0x000000, 0.9);	    
	    
	    g.setColor(0xFAFA);
        // Labels sit on a baseline 5 pixels above the bottom, each 5 pixels in from its side.
        g.drawString(rightText, width-5, height-5, Graphics.BASELINE | Graphics.RIGHT);
        g.drawString(leftText, 5, height-5, Graphics.BASELINE | Graphics.LEFT);
	}
	
	public final void setHeaderTitle(String title)
	{
		this.title = title;
	}

	public final void setLeftText(String lText)
	{
		this.leftText = lText;
	}

	public final void setRightText(String rText)
	{
		this.rightText = rText;
	}
}
