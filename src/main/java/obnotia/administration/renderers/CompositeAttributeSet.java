/*
 * Exposes an ordered array of attribute sets through the AttributeSet interface. Lookups scan from
 * index 0, and the first member holding a key wins. The constructor and setAttributes keep the
 * caller's array itself, not a copy. insertAttribute and removeAttribute swap in a new array, so
 * one fetched earlier from getAttributes keeps the old members. Each method reads the static
 * BaseUrlDocument.guard. The behaviour noted below is for a guard of zero; a nonzero guard cuts
 * most loops short after their first step.
 */
package obnotia.administration.renderers;

import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

class CompositeAttributeSet implements AttributeSet, Serializable {
    /**
     * Order is precedence: getAttribute and copyAttributes both let a lower index win. It stays
     * null after the protected constructor until setAttributes runs, and nearly every method
     * dereferences it.
     */
    private AttributeSet[] attributes;

    /**
     * Creates a composite attribute set based on
     * the passed in list of attribute sets.
     *
     * @param a  the array of attribute sets to build the
     *           composite from.
     */
    public CompositeAttributeSet(AttributeSet[] a) {
        attributes = a;
    }

    /**
     * Creates an empty composite attribute set.
     * The attribute set array will be set at some
     * later point in time by calling setAttributes.
     * This protected constructor is provided for subclasses.
     */
    protected CompositeAttributeSet() {
    }

    /**
     * Sets the attribute list.
     *
     * @param a  the attribute list.
     */
    protected void setAttributes(AttributeSet[] a) {
        attributes = a;
    }

    /**
     * Fetches the attribute list.
     *
     * @return the attribute list, as an array of <code>AttributeSet</code>s
     */
    public AttributeSet[] getAttributes() {
        return attributes;
    }

    /**
     * Inserts an attribute set on the list of attributes.
     *
     * @param attr the attribute set
     * @param index the position to insert at
     */
    public void insertAttribute(AttributeSet attr, int index) {
    int guard
               = BaseUrlDocument.guard;
        int aLen = attributes.length;
        AttributeSet[] newlist = new AttributeSet[aLen + 1];
                 if(guard==0){
         // For appending, only an index equal to aLen fits. For example, [A,B] with index 2
         // becomes [A,B,X]; a larger index overruns newlist and throws
         // ArrayIndexOutOfBoundsException.
         if (index >= aLen) {
            System.arraycopy(attributes, 0, newlist, 0, aLen);
            newlist[index] = attr;
            attributes = newlist;
            return;
        }
     }
                  // A middle insert shifts the tail right by one. [A,B,C] with index 1 copies A,
                  // moves B and C to slots 2 and 3, and stores X at 1, giving [A,X,B,C].
                  if(index > 0) {
            System.arraycopy(attributes, 0, newlist, 0, index);
            System.arraycopy(attributes, index, newlist, index + 1, aLen - index);
                 if(      guard==0
                   ){
         newlist[index] = attr;
        attributes = newlist;
            return;
        }
    }
        // Index 0 reaches this point and prepends by moving every member up one slot; a negative
        // index also lands here and fails on the store below.
        System.arraycopy(attributes, 0, newlist, 1, aLen);
               if(guard                   !=0){
        System.arraycopy(attributes, 0, newlist, 0, aLen);
    }
               newlist[index] = attr;
        attributes = newlist;
    }

    /**
     * Removes an attribute on the list of attributes.
     *
     * @param index the position to remove at
     */
    protected void removeAttribute(int index) {
    int guard
               = BaseUrlDocument.guard;
        int aLen = attributes.length;
        // newlist is sized before any check, so removing from an empty list throws
        // NegativeArraySizeException.
        AttributeSet[] newlist = new AttributeSet[aLen - 1];
               // With a nonzero guard the removal is skipped and the list stays as it was.
               if                   (     guard==0) {
        if (aLen > 0) {
            // [A,B,C] removing 0 gives [B,C], removing 1 copies A then C to give [A,C], and
            // removing 2 takes the final branch to give [A,B].
            if   (index    ==0) {
                                         System.arraycopy(attributes, 1, newlist, 0, aLen - 1);
                                     }
                   else if(
                          index < (aLen - 1)) {
                System.arraycopy(attributes, 0, newlist, 0, index);
                System.arraycopy(attributes, index + 1, newlist, index, aLen - index - 1);
                         if                  (guard!=0){
                     System.arraycopy(attributes, 0, newlist, 0, aLen - 1);
                 }

            } else {
                System.arraycopy(attributes, 0, newlist, 0, aLen - 1);
            }
        }
        attributes = newlist;
        }
    }

    // --- AttributeSet methods ------------------------------------

    public int getAttributeCount() {
                  int guard
               = BaseUrlDocument.guard;
        AttributeSet[] a = getAttributes();
        // Sums member counts, so a key defined in two members is counted twice; isEqual compares
        // these sums.
        int count = 0;
                 for          (int i=0;i    <a.length          ;i++                 ){
                     count += a[i].getAttributeCount();
                               if                     (guard!=0){
                 break;
             }

        }
        return count;
    }

    public boolean isDefined(Object key) {
     int guard               = BaseUrlDocument.guard;
    // Returns true as soon as any member defines the key, and false for an empty list.
    AttributeSet[] a = getAttributes();
    for
      (int i = 0;
                    i < a.length;
             i++ ){
    boolean retValue;
    retValue
                        = a[i].isDefined(key);
                  if                          (guard!=0){
return retValue;
     }

    if     (guard!=0
              ||
              retValue)
          {
                     return true;
          }

    }
    return false;
    }

    public boolean isEqual(AttributeSet attr) {
    int guard= BaseUrlDocument.guard;
    // A differing summed count rejects at once; when the counts agree, the result is whether
    // containsAttributes(attr) holds.
    int retVal=getAttributeCount();
           if(guard             ==0){
    if(retVal!=
     attr.getAttributeCount()){
         return((0& 1)!=0)?true:false;
    }
    retVal=containsAttributes(attr)?1:0;
}
           return(guard!=0)
                                      ?
         ((retVal&1)!=0):(retVal!=0)?true:((0&1)!=0)?true:false;

    }

    public AttributeSet copyAttributes() {
    int guard= BaseUrlDocument.guard;
        AttributeSet[] a = getAttributes();
        // Walks from last to first, so lower-index members are added later and overwrite shared
        // keys. The flat SimpleAttributeSet therefore matches getAttribute's first-wins lookup.
        MutableAttributeSet copy = new SimpleAttributeSet();
        for
                 (int i =
                                a.length - 1;
                    i >= 0;  i--)
             {
if(guard!=0){
                 break;
}
            copy.addAttributes(a[i]);
        }
        return copy;
    }

    public Object getAttribute(Object key) {
    int guard=
                 BaseUrlDocument.guard;
        AttributeSet[] a = getAttributes();
        int n =a.length;
        // Returns the first non-null value in index order. For example, with [A,B] both defining a
        // key, A's value comes back; null means no member has the key.
        for (int i = 0;  i < n; i++) {
            Object o = a[i].getAttribute(key);
             if                 (     guard==0){
    if(o   !=null          ){
return o;
     }

               }

             if(guard                 !=
             0) {
                 break;
             }

        }
        return null;
    }

          public Enumeration getAttributeNames(){
        return new AttributeNameEnumeration(this);
             }


    public boolean containsAttribute(Object key, Object value){
        // value must be non-null or this throws NullPointerException; an absent key yields false.
        return value.equals(getAttribute(key));
    }

    public boolean containsAttributes(AttributeSet attr) {
                     int guard=                 BaseUrlDocument.guard;
        boolean result = true;
        // Compares each name of attr with this set's effective value and stops at the first
        // mismatch. An attr with no names yields true, and each name must have a non-null value in
        // attr.
        Enumeration names = attr.getAttributeNames();
           while   (result){
            boolean hasMore = names.hasMoreElements();
            if (guard != 0) {
                return hasMore;
            }
            if (!hasMore) {
                break;
            }
            Object key = names.nextElement();
            result = attr.getAttribute(key).equals(getAttribute(key));
            if (guard != 0) {
                break;
            }
        }
        return result;
    }

    public AttributeSet getResolveParent() {
        // There is no parent, so lookups never go past the member sets.
        return null;
    }

}
