package Chess;

/** An "item" in the list is represented by the Item class *
 *  Each Item has a size and a value.	*/
class Item implements Comparable<Item>
{
	int size;
	double value;
	
	Item( int s, double v )
	{
		size = s;
		value = v;
	}
	
	@Override
	public String toString()
	{ 	return size + " " + value; 	}

	@Override
	public int compareTo(Item o) {
        // Orders by value per size, highest ratio first, so sorting puts the densest items at the
        // front.
        if ((value/size)>(o.value/o.size)) {
            return -1;
        } else if ((value/size)==(o.value/o.size)) {
            return 0;
        } else if ((value/size)<(o.value/o.size)) {
            return 1;
        }
		// Reached only when a ratio is NaN, for example value 0 with size 0.
		return 0;
	}
}
