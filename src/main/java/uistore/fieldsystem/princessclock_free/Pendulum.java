/*
 * Steps a swing angle in degrees. Each step adds -constant*sin(angle) to the velocity _move and
 * then adds the velocity to mRot. rotcal damps the velocity by 0.98 each step, while norotcal does
 * not.
 */
package uistore.fieldsystem.princessclock_free;

import java.util.Random;

public class Pendulum {
	public int idx;
	public double a;
	 public double _move = 0;
	Random rnd = new Random();
	public float mRot;
	public float constant;
	
	public Pendulum(int i,float w,float l){
		idx=i;
		_move=0;
		// nextInt(8)+2 is in 2..9, so the start angle is -15 to 20 in steps of 5.
		mRot =  (5 * (rnd.nextInt(8) + 2)) - 25;
		this.constant =w / l;	
	}
	
	public float rotcal(){
        a = -constant * Math.sin(mRot * Math.PI / 180f);
        _move += a;
        _move *= 0.98; //定義した減衰定数をかける
        mRot = (float)(mRot + _move);
        return mRot;
	}
	public float norotcal(){
        a = -constant * Math.sin(mRot * Math.PI / 180f);
        _move += a;
        mRot = (float)(mRot + _move);
        return mRot;
	}
}
