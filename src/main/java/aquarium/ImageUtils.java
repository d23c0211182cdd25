package aquarium;

import javax.microedition.lcdui.Image;

/**
 * Image Scaling / Zooming
 *
 */
public class ImageUtils 
{
    /**
     * Stretches the Image to match the specified width and height.
     * returns a new Image with the specified size.<br>
     * parameters: Image image - the image to be sized<br> 
     * int width - the desired width<br>
     * int height - the desired height
     */     
     
     public static  Image Stretch(Image image, int width, int height)
    {    
        // The arrays
        int[] srcRGB;
        int[] dstRGB;
        
        // The sizes and coordinates
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int srcX, srcY;
        int destWidth = width;
        int destHeight = height;  
        
        // Load the pixels into an array
        srcRGB = new int[srcWidth * srcHeight];
        image.getRGB(srcRGB, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        
        // Create a new array
        dstRGB = new int[destWidth * destHeight];
    	
	// Work out the new pixels
	for (int x=0; x<destWidth; x++)
	{
	   // Nearest-neighbour sampling: each target column takes the source column at the same ratio;
	   // with source width 10 and target 4, x=3 reads column 7.
	   srcX = x * srcWidth / destWidth;
	   for (int y=0; y<destHeight; y++)
	   {
	       // Integer division keeps srcY below srcHeight, so the index stays inside srcRGB.
	       srcY = y * srcHeight / destHeight;
	       dstRGB[x + y * destWidth] = srcRGB[srcX + srcY * srcWidth];
	   }
	}
        
	// return the stretched image
	return Image.createRGBImage(dstRGB, destWidth, destHeight, true);
    } 
}
