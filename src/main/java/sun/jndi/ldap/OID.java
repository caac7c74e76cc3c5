package sun.jndi.ldap;

class OID {

    OID() {
    }

    /**
     * Holds at most 64 sub-identifiers; addSubid past that throws ArrayIndexOutOfBoundsException.
     */
    private int oid[] = new int[MAX_SUBIDS];
    public int num_subid;
    private int cur_subid;
	
    public int type;

    // type	
    //	0 value is not evaluated yet
    // -1 no such OID
    //	4 value is held in strval
    //	6 value is held in oidval
    //	otherwise value is held in intval
    public int intval;
    public String strval;
    public OID oidval;
    public byte[] byteval;

    public OID	next;

    public static final int MAX_SUBIDS = 64;

    OID(String oidstr) {
	initFromString(oidstr);
    }

    /**
     * oidval and byteval are not reset here.
     */
    public void init() {
	cur_subid = 0;
	num_subid = 0;
	next = null;
	strval = null;
	type = 0; // unevaluated data type
	intval = 0;
    }
    

    public void initFromString(String oidstr) {
	int start = 0;
	int end = 0;
	cur_subid = 0;
	num_subid = 0;
	// Without a leading '.', the OID is relative to 1.3.6.1.2
	if(oidstr.charAt(0) != '.') {
		// For example "1.0" becomes 1.3.6.1.2.1.0, with seven sub-identifiers.
		addSubid(1); addSubid(3); addSubid(6); addSubid(1); addSubid(2);
	}
	while(end != -1) {
		end = oidstr.indexOf('.', start);
		if(end != -1) {
		   // Empty parts from leading or doubled dots are skipped.
		   if((end - start) > 0) {
			Integer temp = Integer.valueOf (oidstr.substring(start, end));
		   	addSubid(temp.intValue());
                   }
		   start = end + 1;		
		} // no more .
		else {
		   if((oidstr.length() - start) > 0) {
                   	Integer temp = Integer.valueOf (oidstr.substring(start, oidstr.length()));
		   	addSubid(temp.intValue());
		   }
		}
	}
    }

    // Check whether this OID matches the given dotted string
    public boolean equals(String oidstr) 
    {
	int start = 0;
	int end = 0;
	int sub_id = 0;

	// must match all of them
	while(end != -1) {
		// Unlike initFromString, no prefix is added, so the string must give the full OID.
		end = oidstr.indexOf('.', start); // start of next oid string
		if(end != -1) {
		   if((end - start) > 0) {
                        // Get the id at this part of the string
			Integer temp = Integer.valueOf(oidstr.substring(start, end));
			// See if it matches what we have at this position 
		   	if(oid[sub_id] != temp.intValue()) 
				return false;
			sub_id++;
                   }
		   start = end + 1;		
		} // no more .
		else {
		   if((oidstr.length() - start) > 0) {
			// Get the id at the position of this sub
                   	Integer temp = Integer.valueOf(oidstr.substring(start, oidstr.length()));
			// See if we match
		   	if(oid[sub_id] == temp.intValue()) 
				sub_id++;  // if we match then add to it
			else
				return false; // nope
		   }
		}
	}
	// Should get here if all match out
	if(sub_id == num_subid) 
		return true;
	else
		return false;
    }

    public void addSubid(int subid) {
	oid[num_subid] = subid;
	num_subid++;
    }

    /**
     * cur_subid is a cursor separate from num_subid; setting and reading through it does not
     * change the length.
     */
    public void setNextSubid(int subid) {
	oid[cur_subid] = subid;
	cur_subid++;
    }

    public int getNextSubid() {
	int ret = oid[cur_subid];	
	cur_subid++;
	return ret;
    }

    public void setCurrentSubid(int val) {
	cur_subid = val;
    }

    public int getSubid(int from_here) {
	return oid[from_here];
    }

    public String toString() {
	StringBuffer tmp = new StringBuffer();
	tmp.append("OID -> .");
	for(int i = 0; i < num_subid; i++){
		tmp.append(oid[i]);	
		tmp.append('.');
	}
	if(type == 0) {
		tmp.append(" : <UNEVALUATED>");
	}
	else if(type == -1) {
		tmp.append(" : <NO SUCH OID>");
	}
	else if(type == 4) {
		tmp.append(" : ");
		tmp.append(strval);
	}
	else if(type == 6) {
		tmp.append(" : ");
		tmp.append(oidval);
	}
	else {
		tmp.append(" : ");
		tmp.append(intval);
	}
	return tmp.toString();
    }
}
