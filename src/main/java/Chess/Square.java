/*
 * A board coordinate with an optional value and a list of three path lengths, each starting at
 * 1000; toString prints it as (x y).
 */
package Chess;

import java.util.ArrayList;

class Square{
    public String toString() {
        return "("+x+" "+y+")";
    }
    int x;
    int y;
    double value;
    ArrayList<Integer> pathLengths;
    Square(int x,int y,double v){
        this(x,y);
        this.value=v;
    }
    Square(int x,int y){
        this.x=x;
        this.y=y;
        pathLengths=new ArrayList<Integer>();
        pathLengths.add(1000);
        pathLengths.add(1000);
        pathLengths.add(1000);
    }
       
}
