package fu.obj;

/**
 * Class representing a complex object, whose only purpose is to have two object parameters.
 * @param <T1> First obj.
 * @param <T2> Second obj.
 */
public class OO<T1,T2> {
        /**
         * Plain pair holder with no equals, hashCode or ordering.
         */
        public T1 obj1=null;
        public T2 obj2=null;
        
        /**
         * Empty constructor.
         */
        public OO(){}
        
        /**
         * Constructor accepting T1/T2 obj.
         * @param obj1 T1.
         * @param obj2 T2.
         */
        public OO( T1 obj1, T2 obj2 ) {
            this.obj1 = obj1;
            this.obj2 = obj2;
        }
    }
