/*
 * Builds user-management requests in the shared buffer cMas.tdb and sends them with cMas.comm.
 * Replies are read back from cMas.tdb and cMas.tlen, so each call must finish reading before the
 * next request overwrites the buffer.
 */
package com.valdevio.tcont;

import com.valdevio.tcont.comm.cMas;

public class user_comm {
    public static boolean delGroup(int group){
        // The first byte selects the delete mode: 0 deletes by two-byte id, 1 by group, and 2 by
        // group and type.
        cMas.tdb[0] = 1;
        cMas.tdb[1] = (byte)group;
        return cMas.comm(cMas.Req.userDel , 2 );
    }

    public static boolean delGroupType(int group, int type){
        cMas.tdb[0] = 2;
        cMas.tdb[1] = (byte)group;
        cMas.tdb[2] = (byte)type;
        return cMas.comm(cMas.Req.userDel , 3 );
    }

    public static boolean del(int id ){
        cMas.tdb[0] = 0;
        conv.int2bytes2(id, cMas.tdb,1);
        return cMas.comm(cMas.Req.userDel , 3 );
    }

    public static int sUser(user_strct usr){
        int len;
        len = usr.pack(cMas.tdb, 0);
        // Returns 0 when a full record comes back, after parsing it into usr. It returns the
        // unsigned code when the reply is a single byte, and 4 for a failed call or any other
        // length.
        if( cMas.comm(cMas.Req.user, len)){
            if(cMas.tlen == user_strct.size() ){
                usr.parse(cMas.tdb, 0);
                return 0;
            }else if( cMas.tlen ==1){
                return conv.byte2int(cMas.tdb[0] );
            }
        }
        return 4;
    }


    public static boolean gNew(int []data){
        if( cMas.comm(cMas.Req.userNew, 0) && cMas.tlen == 2){
            // Combines the two reply bytes with conv.byte2int2 into data[0], which the caller must
            // size to at least one.
            data[0] = conv.byte2int2(cMas.tdb[1], cMas.tdb[0]);
            return true;
        }
        return false;
    }

    public static boolean gUser(user_strct ptr []  , int type , int start, int len[]){

        conv.int2bytes2( start, cMas.tdb,0);
        cMas.tdb[2] = (byte)type;
        if(cMas.comm(cMas.Req.userGet, 3)){
            // The reply must be a whole number of records. For example, a reply three records long
            // gives len[0] = 3 and fills ptr[0..2], so ptr must have room.
            if( cMas.tlen % user_strct.size() !=0) return false;
            len[0] = cMas.tlen / user_strct.size();
            for(int ii = 0; ii< len[0]; ii++ ){
                ptr[ii] = new user_strct();
                ptr[ii].parse(cMas.tdb, ii*user_strct.size());
            }
            return true;
        }
        return false;
    }

}
