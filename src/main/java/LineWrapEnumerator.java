import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

/**
 * Splits text into lines no wider than maxWidth, breaking after a space or at a newline, or
 * mid-word when no break point fits.
 */
final class LineWrapEnumerator implements Enumeration
{
	private Font font;
	private String text;
	private int maxWidth, position, length;
	
	public LineWrapEnumerator(Font font, String str, int maxWidth)
	{
		this.font = font;
		this.text = str;
		this.maxWidth = maxWidth;
		this.length = str.length();
	}
	
	public LineWrapEnumerator(Font font, String str, int maxWidth, int startPosition)
	{
		this.font = font;
		this.text = str;
		this.maxWidth = maxWidth;
		this.length = str.length();
		this.position = startPosition;
	}

	public final boolean hasMoreElements()
	{
		if(position < length)
			return true; 
		return false;
	}

	public final Object nextElement()
	{
		try
		{
			int pos = position, spcpos= -1, next = position;
			
			// The width check uses the text before next, so the loop's last step can take in one
			// character past the width; that character is given back below.
			while(next < length && font.stringWidth(text.substring(position, next)) <= maxWidth)
			{
				// A line breaks after its space, so the next line does not start with it.
				if(text.charAt(next) == ' ')
					spcpos = next+1;
				else
					if(text.charAt(next) == '\n')
					{
						spcpos = next+1;
						break;
					}
				
				next++;
			}
			
			// A line keeps at least one character, so a character wider than maxWidth still moves on.
			if(next > position + 1 && font.stringWidth(text.substring(position, next)) > maxWidth)
				next--;
			
			// no more wrapping needed
			if(next == length)
				position = next;
			else 
				if(spcpos <= position)
				{
					position = next;
				}
				else
					position = spcpos;
			
			return text.substring(pos, position);
		}
		catch(IndexOutOfBoundsException iobe)
		{
			throw new NoSuchElementException(iobe.getMessage());
		}
		catch(Exception e)
		{
			throw new NoSuchElementException(e.getMessage());
		}
	}	
}
