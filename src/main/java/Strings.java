// Text table; implementations supply the strings.
public abstract class Strings {
   /**
    * RaceData reads slot names at 76 plus a slot index from 0 to 7, so an implementation must
    * cover those entries; loadState and sortSlots do not catch a failure here.
    */
   public abstract String getStrBAt(int index);
   public abstract String getStrAAt(int index);
   /**
    * RaceData reads the turn banner at 12 plus the turn count just after it is incremented, so
    * every entry reachable that way must exist.
    */
   public abstract String getStrEAt(int index);
   public abstract String getStrGAt(int index);
   public abstract String getStrDAt(int index);
   public abstract String getStrCAt(int index);
   public abstract String getStrFAt(int index);
   
   public abstract String getStrAm();
   public abstract String getStrAo();
   public abstract String getStrAj();
   public abstract String getStrU();
   public abstract String getStrR();
   public abstract String getStrA();
   public abstract String getStrM();
   public abstract String getStrX();
   public abstract String getStrY();
   public abstract String getStrZ();
   public abstract String getStrAd();
   public abstract String getStrAe();
   public abstract String getStrAh();
   public abstract String getStrAi();
   public abstract String getStrS();
   public abstract String getStrAl();
   public abstract String getStrAg();
   public abstract String getStrAb();
   public abstract String getStrAf();
   public abstract String getStrAn();
   public abstract String getStrAc();
   public abstract String getStrT();
   public abstract String getStrV();
   public abstract String getStrAa();
   public abstract String getStrAk();
   public abstract String getStrK();
   public abstract String getStrO();
   public abstract String getStrH();
   public abstract String getStrF();
   public abstract String getStrW();
   public abstract String getStrL();
   
   public abstract String getStrB();
   public abstract String getStrC();
   public abstract String getStrD();
   public abstract String getStrE();
   
   public abstract String getStrI();
   public abstract String getStrJ();
   public abstract String getStrN();
   public abstract String getStrP();
   public abstract String getStrQ();
   public abstract String getStrG();
   
   public abstract String getTextA();
   public abstract String getTextB();
   public abstract String getTextC();
   public abstract String getTextD();
   public abstract String getTextE();
   public abstract String getTextF();
   public abstract String getTextG();
   public abstract String getTextH();
   public abstract String getTextI();
   public abstract String getTextJ();
   public abstract String getTextK();
   public abstract String getTextL();
   public abstract String getTextM();
   public abstract String getTextN();
   public abstract String getTextO();
   public abstract String getTextP();
   public abstract String getTextQ();
   public abstract String getTextR();
   public abstract String getTextS();
   public abstract String getTextT();
   public abstract String getTextU();
   public abstract String getTextV();
   public abstract String getTextW();
   public abstract String getTextX();
   public abstract String getTextY();
   public abstract String getTextZ();
}
