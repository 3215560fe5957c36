package gts8.engine;

/**
 * Overlap tests for sprites: judgeCollide turns each sprite into a scaled, inset bounding box and
 * passes the corners to judgeHit, judgeCircleCollide compares the distance between positions with
 * the scaled radii, and judgeTouch tests a point against one sprite's box.
 */
public class CollideManager 
{
	public CollideManager()
	{
		
	}

	public boolean judgeHit(int ax,int ay,int aX,int aY,int bx,int by,int bX,int bY)
	{
		boolean bResult = false;
		
		// Two boxes are apart only when one lies wholly past the other, and shared edges count as
		// a hit, so (0,0,10,10) and (10,5,20,15) return true.
		if(ax>bX || ay>bY || aX<bx || aY<by)
			bResult = false;
		else
			bResult = true;
		
		return bResult;
	}
	
	public boolean judgeCollide(Sprite bHit1,Sprite bHit2)
	{
		// aBlock trims the left, top, right and bottom of the frame, offset by the centre and
		// scaled; with x 100, width 40, centre 20, insets 5 and scale 1, the box runs from 85 to
		// 115.
		int ax = (int)(bHit1.getX() + (bHit1.aBlock[0]-bHit1.uCenterX) * bHit1.fScaleX);
		int ay = (int)(bHit1.getY() + (bHit1.aBlock[1]-bHit1.uCenterY) * bHit1.fScaleY);
		int aX = (int)(bHit1.getX() + (bHit1.getWidth()-bHit1.aBlock[2]-bHit1.uCenterX) * bHit1.fScaleX);
		int aY = (int)(bHit1.getY() + (bHit1.getHeight()-bHit1.aBlock[3]-bHit1.uCenterY) * bHit1.fScaleY);
			
		int bx = (int)(bHit2.getX() + (bHit2.aBlock[0]-bHit2.uCenterX) * bHit2.fScaleX);
		int by = (int)(bHit2.getY() + (bHit2.aBlock[1]-bHit2.uCenterY) * bHit2.fScaleY);
		int bX = (int)(bHit2.getX() + (bHit2.getWidth()-bHit2.aBlock[2]-bHit2.uCenterX) * bHit2.fScaleX);
		int bY = (int)(bHit2.getY() + (bHit2.getHeight()-bHit2.aBlock[3]-bHit2.uCenterY) * bHit2.fScaleY);
		
		return this.judgeHit(ax,ay,aX,aY,bx,by,bX,bY);
	}

	public boolean judgeCircleCollide(Sprite bHit1,Sprite bHit2)
	{
		float fTempX1 = bHit1.getX();
		float fTempX2 = bHit2.getX();

		float fTempY1 = bHit1.getY();
		float fTempY2 = bHit2.getY();

		double fDistance = Math.sqrt((fTempX1-fTempX2)*(fTempX1-fTempX2)+(fTempY1-fTempY2)*(fTempY1-fTempY2));

		// Only the X scale is applied to each radius, and touching circles do not collide because
		// the test is strict.
		if(fDistance<bHit1.getRadius()*bHit1.getXScale()+bHit2.getRadius()*bHit2.getXScale())
			return true;
		else
			return false;
	}
	
	public static boolean judgeTouch(float nTempX,float nTempY,Sprite bHit)
	{		
		return (nTempX >= bHit.getX() + (bHit.aBlock[0]-bHit.uCenterX) * bHit.fScaleX) && 
			(nTempX <= bHit.getX() + (bHit.getWidth()-bHit.aBlock[2]-bHit.uCenterX) * bHit.fScaleX) && 
			(nTempY >= bHit.getY() + (bHit.aBlock[1]-bHit.uCenterY) * bHit.fScaleY) && 
			(nTempY <= bHit.getY() + (bHit.getHeight()-bHit.aBlock[3]-bHit.uCenterY) * bHit.fScaleY);
	}
}
