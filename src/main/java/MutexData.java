/** A mutex of the analysed program (object type 18). */
public class MutexData extends BaseData
{
    public MutexData(long seqNum)
    {
	super(seqNum, (byte) 18);
    }
}
