/*
 * Simulates one burst particle. BoomEffect places it and loads a one-shot force and a clamped
 * scale. Each PositionCalculation turns the pending force into velocity, moves the particle along
 * Angle, shrinks its scale and damps its velocity. The particle deactivates once its scale is zero
 * or below, and Init parks it inactive at (-10000,-10000).
 */
package com.obvora.drlogic.tool;

import math.Trig;
import math.Vector2;

public class Particle {

    public final Vector2 position;
    public final Vector2	v;
    public final Vector2	f;

    public boolean isActivate;
    public short	renderindex;
    public float	fScale;
    public float	Angle;

    public Particle()
    {
        position = new Vector2();
        v = new Vector2();
        f = new Vector2();

    };



    public void BoomEffect(float fx, float fy, boolean bActivate, short index, int iPower, float additionalForce, float fAngle)
    {
        position.set( fx, fy );
        v.set( 0, 0 );
        f.set( 0, 0 );

        // When not activating, only position and motion are reset, and isActivate keeps its
        // previous value.
        if ( !bActivate )
        {
            return;
        }
        isActivate = true;

        if ( index < 0 )
            index = 0;
        if ( index > 4 )		//디폴트 변경시 여기두 변경해야함.
            index = 4;

        renderindex			= index;
        // For example, additionalForce 5 and iPower 1 give a force of 5*1.2*2 = 12 per axis and a
        // scale of 5*2*0.01 = 0.1, which is raised to the 0.15 floor.
        float fForce = (additionalForce * 1.2f)*(iPower+1);
        f.set( fForce, fForce );
        fScale				= additionalForce * ((iPower+1)*0.01f);
        if ( fScale < 0.15f )
            fScale = 0.15f;
        if ( fScale > 1.2f)
            fScale = 1.2f;
        Angle				= fAngle;
    }


    public void Init()
    {
        position.set(-10000, -10000);
        v.set( 0, 0 );
        f.set( 0, 0 );
        isActivate		= false;
        renderindex		= -1;
        fScale			= 1.0f;
        Angle			= 0;
    }




    public void PositionCalculation(float deltaTime)
    {
        if ( !isActivate )	return;

        // Turns the stored force into velocity, so a force of 12 becomes speed 120. f is then
        // cleared, so the push applies only on the first step.
        VelocityCalculation();


        // BoomEffect gives both axes the same speed and the decay treats them alike, so the
        // particle travels along Angle.
        float	px		= v.x* Trig.cos(Angle);
        float	py		= v.y* Trig.sin(Angle);

        position.x += px * deltaTime;
        position.y += py * deltaTime;

        // Scale falls 0.2 per second, so a scale of 0.15 reaches zero after about 0.75 s, and the
        // following step deactivates the particle.
        if ( fScale > 0 )
            fScale -= 0.2f * deltaTime;
        else
            isActivate = false;

        // physics
        VelocityDown(deltaTime);
    }





    void VelocityCalculation()
    {
        v.x += (f.x)*10;
        v.y += (f.y)*10;
        f.set( 0, 0 );
    }



    void VelocityDown(float deltaTime)
    {

        float dx				= v.x*deltaTime;
        float dy				= v.y*deltaTime;

        // Speed of either sign decays by the factor (1 - deltaTime) and is clamped at 0. For
        // example, 600 at dt 0.016 becomes 590.4, and -600 becomes -590.4.
        if(v.x>0)
        {
            v.x-=dx;
            if( v.x < 0 )
                v.x	= 0;
        }
        else if(v.x<0)
        {
            v.x-=dx;
            if( v.x > 0 )
                v.x	= 0;
        }

        if(v.y>0)
        {
            v.y-=dy;
            if( v.y < 0 )
                v.y	= 0;
        }
        else if(v.y<0)
        {
            v.y-=dy;
            if( v.y > 0 )
                v.y	= 0;
        }
    }


}
