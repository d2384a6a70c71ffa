package fu.obj;

/**
 * Class representing a complex object, whose sole purpose is to have a Long as a priorization identifier.
 * @param <T1> First obj.
 * @param <T2> Second obj.
 */
public class LOO<T1,T2> implements Comparable<LOO<T1, T2>> {
        /**
         * Priority key read by compareTo; defaults to 0 for the empty constructor.
         */
        public long l=0L;
        public T1 obj1=null;
        public T2 obj2=null;
        
        /**
         * Empty constructor.
         */
        public LOO(){}
        
        /**
         * Constructor accepting Long/Object1/Object2.
         * @param i	Long value.
         * @param obj1 T1.
         * @param obj2 T2.
         */
        public LOO( long i, T1 obj1, T2 obj2 ) {
            this.l = i;
            this.obj1 = obj1;
            this.obj2 = obj2;
        }
        
        /**
         * Comparable implementation.
         * @param loo T1/T2/Long.
         * @return an int describing the relation of this object, with the object given as an argument.
         */
        @Override
        public int compareTo(LOO<T1, T2> loo) {
            // Ordering uses only l; obj1 and obj2 are ignored, so two instances with equal l
            // compare as 0 and a TreeSet keeps only one of them.
            return Long.compare(this.l, loo.l);
        }            
    }
