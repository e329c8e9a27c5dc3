/*
 * A View that forwards its size changes to an optional listener set through
 * setOnSizeChangedListener.
 */
package me.galnetra.android.powerstatus;

import android.content.Context;
import android.view.View;

/**
 * listen to size change
 */

public class SizeChangedView extends View {
  public OnSizeChangedListener getOnSizeChangedListener(){
    return sizeChangedListener;
  }

  public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener){
    this.sizeChangedListener=sizeChangedListener;
  }

  OnSizeChangedListener sizeChangedListener;

  public interface OnSizeChangedListener{
    void onSizeChanged(int w,int h,int oldWidth,int oldHeight);
  }

  public SizeChangedView(Context context){
    super(context);
  }

  @Override
  protected void onSizeChanged(int w,int h,int oldWidth,int oldHeight){
    super.onSizeChanged(w,h,oldWidth,oldHeight);
    // The listener is called only when the width or height really differs from the old value, and
    // only if a listener is set; the base class call above runs in every case.
    if(h!=oldHeight || w!=oldWidth){
      if(sizeChangedListener!=null){
        sizeChangedListener.onSizeChanged(w,h,oldWidth,oldHeight);
      }
    }
  }
}
