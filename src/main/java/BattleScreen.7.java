/*
 * Tests a 14-tile mahjong hand against a set of scoring patterns, with one private check per
 * pattern that returns whether it holds. Tiles are integer codes read from handTiles starting at
 * position 1: 1-9, 11-19 and 21-29 are the three suits and 31-37 the honors. hostFang is a
 * parallel array, and position 14 is the fourteenth tile. Each check fills the shared tileCounts
 * through countAllColors or countColors and tests the counts. Many checks then subtract a fixed
 * group and pass the rest to canFormSets, and on success they mark achievementFlags and sometimes
 * call unlockAchievement. The checks modify tileCounts, so each must recount before reading it,
 * and nothing can rely on its contents after a check.
 */
import javax.microedition.lcdui.Image;

public class BattleScreen {

	private int cellPad;
	private int selectedIndex = 0;
	private Image arrowImage;
	private byte mode2;
	private int[][] blockShapes;
	private Image highlightImage;
	private Image hostFangImage;
	private GameSprite currentTile;
	private int highestRun;
	private GameSprite buttonBar;
	private int count;
	private int level = 1;
	private Image backImage2;
	private Image overlayImage;
	private int[] markers;
	private int[] offsets;
	private int step = 1;
	private int frame = 0;
	/**
	 * Pattern results: each check writes 1 at its own index when it succeeds and never clears it.
	 */
	private int[] achievementFlags;
	/**
	 * Counts indexed by tile code (suits 1-9, 11-19, 21-29, honors 31-37); checks subtract groups
	 * from it, so after a check it no longer matches the hand.
	 */
	private int[] tileCounts;
	/**
	 * Every check sets this false right before calling canFormSets.
	 */
	private boolean countsStale = false;
	private boolean paused = false;
	private int baseValue = 100;
	private boolean ready;
	public boolean active;
	public boolean finished = false;
	private boolean visible;
	private boolean flagged;
	private GameSprite[] items;
	private Image backgroundImage;
	
	/**
	 * 七种字牌齐全且没有重复牌，数牌为三门花色147、258、369的组合
	 * @param handTiles  传入手牌 
	 * @param hostFang   主副方
	 * @return          是/否
	 */
    private boolean checkPatternOne(int[] handTiles, int[] hostFang) {
    	// Walks the hand from position 1 and advances index only when the next honor code appears,
    	// so 31 to 37 must occur in ascending order; a sorted hand holding 31,32,...,37 leaves
    	// index at 38, while an unsorted one can miss a code and fail.
    	int index = 31;
    	for(int j=1; j<handTiles.length; j++){
    		if(handTiles[j] == index){
    			index++;
    		  }
    		}
    	    if(index != 38){
    	    	return false;
    	    }
    	// With the seven honors proven present, the duplicate test below forces the other seven
    	// tiles to be distinct number tiles.
    	countAllColors(handTiles, hostFang);
    	for(int i=0; i<tileCounts.length; i++){	
			if(tileCounts[i]>1){
				return false;
			}
		}
     // Each line is one of the six ways to assign 147, 258 and 369 to the three suits; since every
     // count is at most 1, a sum of 7 means seven of those nine tiles are held.
     if(((tileCounts[1]+tileCounts[4]+tileCounts[7]+tileCounts[12]+tileCounts[15]+tileCounts[18]+tileCounts[23]+tileCounts[26]+tileCounts[29])==7)||
    		 (tileCounts[1]+tileCounts[4]+tileCounts[7]+tileCounts[22]+tileCounts[25]+tileCounts[28]+tileCounts[13]+tileCounts[16]+tileCounts[19]==7)||
    		 (tileCounts[11]+tileCounts[14]+tileCounts[17]+tileCounts[2]+tileCounts[5]+tileCounts[8]+tileCounts[23]+tileCounts[26]+tileCounts[29]==7)||
    		 (tileCounts[11]+tileCounts[14]+tileCounts[17]+tileCounts[22]+tileCounts[25]+tileCounts[28]+tileCounts[3]+tileCounts[6]+tileCounts[9]==7)||
    		 (tileCounts[21]+tileCounts[24]+tileCounts[27]+tileCounts[12]+tileCounts[15]+tileCounts[18]+tileCounts[3]+tileCounts[6]+tileCounts[9]==7)||
    		 (tileCounts[21]+tileCounts[24]+tileCounts[27]+tileCounts[2]+tileCounts[5]+tileCounts[8]+tileCounts[13]+tileCounts[16]+tileCounts[19]==7)){
        unlockAchievement(1);
				return true;
			}else{
				return false;
			}
		
	}
	/**
	 * 全部由幺九牌和字牌组成，且牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkThirteenOrphans(int[] handTiles, int[] hostFang) {
		countsStale = false;
		countAllColors(handTiles, hostFang);
		// These thirteen codes are the 1s and 9s of each suit plus the honors 31 to 37; a total of
		// 14 means every tile of the hand is one of them.
		if((tileCounts[1]+tileCounts[9]+tileCounts[11]+tileCounts[19]+tileCounts[21]+tileCounts[29]+tileCounts[31]+tileCounts[32]+tileCounts[33]+tileCounts[34]+tileCounts[35]+tileCounts[36]+tileCounts[37])==14){
		 countsStale = false;
		 // canFormSets receives the unreduced counts here, so the whole hand must decompose.
		 if(canFormSets(tileCounts)){
			 achievementFlags[17] = 1;
		     unlockAchievement(3);
	     return true;	
		 }else{
			 return false;
		 }
		}else{
			return false;
		}
	}
	
	/**
	 * 同一花色一至九各一张，三、五、七再各一张，另有一对
	 * @param handTiles 传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkStraightRun(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// Only the first qualifying suit is taken, and its twelve tiles (one each of 1 to 9 plus
		// an extra 3, 5 and 7) are subtracted so the leftover can be searched for a pair.
		if(tileCounts[1]>=1&&tileCounts[2]>=1&&tileCounts[3]>=2&&tileCounts[4]>=1&&tileCounts[5]>=2&&tileCounts[6]>=1&&tileCounts[7]>=2&&tileCounts[8]>=1&&tileCounts[9]>=1){
			for(int j=1; j<10; j++){
				tileCounts[j]--;
			}
			tileCounts[3]--;
			tileCounts[5]--;
			tileCounts[7]--;
		}else if(tileCounts[11]>=1&&tileCounts[12]>=1&&tileCounts[13]>=2&&tileCounts[14]>=1&&tileCounts[15]>=2&&tileCounts[16]>=1&&tileCounts[17]>=2&&tileCounts[18]>=1&&tileCounts[19]>=1){
			for(int j=11; j<20; j++){
				tileCounts[j]--;
			}
			tileCounts[13]--;
			tileCounts[15]--;
			tileCounts[17]--;
		}else if(tileCounts[21]>=1&&tileCounts[22]>=1&&tileCounts[23]>=2&&tileCounts[24]>=1&&tileCounts[25]>=2&&tileCounts[26]>=1&&tileCounts[27]>=2&&tileCounts[28]>=1&&tileCounts[29]>=1){
			for(int j=21; j<30; j++){
				tileCounts[j]--;
			}
			tileCounts[23]--;
			tileCounts[25]--;
			tileCounts[27]--;
		}else{
			return false;
		}for(int i=0; i<tileCounts.length; i++){
			if(tileCounts[i]==2){
		     achievementFlags[15] = 1;
				unlockAchievement(4);
			    return true;
			}
		}
		return false;	
	}
	/**
	 * 六张相连的牌按1、2、3、3、2、1张组成，另有一对
	 * @param handTiles    传入手牌
	 * @param hostFang 主副方
	 * @return           是/否
	 */
	private boolean checkLowStraightPattern(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		int j;
		 // Finds the lowest code held exactly once; in a hand made of a 1-2-3-3-2-1 run plus a
		 // pair, the only singles are the run's two ends, so the first single is the run's start.
		 for(j=0; j<tileCounts.length; j++){
			 if(tileCounts[j]==1){
				 break;
			 }
			 
		 }
		 // Rejecting starts above 30 keeps j+5 at or below 35.
		 if(j>30){
			 return false;
		 }
		 // Example: counts 1,2,3,3,2,1 at codes 4 to 9 match with j=4; the run is subtracted first
		 // because its own codes at j+1 and j+4 hold 2 and would otherwise be mistaken for the
		 // pair.
		 if(tileCounts[j]==1&&tileCounts[j+1]==2&&tileCounts[j+2]==3&&tileCounts[j+3]==3&&tileCounts[j+4]==2&&tileCounts[j+5]==1){
			 tileCounts[j]--;
			 tileCounts[j+1]-=2;
			 tileCounts[j+2]-=3;
			 tileCounts[j+3]-=3;
			 tileCounts[j+4]-=2;
			 tileCounts[j+5]-=1;
		 // This search starts at index 1 and sets flag 15, the same flag as checkStraightRun,
		 // without calling unlockAchievement.
		 for(int i=1; i<tileCounts.length; i++){	
				if(tileCounts[i]==2){           //判断是否存在一个对子，才成立
				 achievementFlags[15] = 1;
				    return true;
				}
			}
			 return false;
		 }else{
			 return false;
		 }
		
			
		
	}
	
	/**
	 * 四组数字相连的刻子加一对
	 * @param handTiles 传入手牌
	 * @param hostFang  主副方
	 * @return          是/否
	 */
	private boolean checkTripleRun(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		int j;
		 // Takes the lowest code held exactly three times as the run start; with four triplets and
		 // a pair filling 14 tiles, no other code can hold three below it.
		 for(j=0; j<tileCounts.length; j++){
			 if(tileCounts[j]==3){
				 break;
			 }
		 }
		 if(j>30){
			 return false;
		 }
		 // The run is not subtracted, and the pair search still works because the run's codes hold
		 // 3, never 2.
		 if(tileCounts[j+1]==3&&tileCounts[j+2]==3&&tileCounts[j+3]==3){
			 for(int i=0; i<tileCounts.length; i++){	
					if(tileCounts[i]==2){
					 achievementFlags[14] = 1;
					    return true;
					}
				}
		 }
		 return false;

}
	/**
	 * 三种相连的牌各四张，另有一对
	 * @param handTiles 传入手牌
	 * @param hostFang  主副方
	 * @return          是/否
	 */
	private boolean checkQuadPair(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		int j;
		 // Looks for the first code below 30 held four times; three consecutive quads fill 12
		 // tiles, and the pair is then found on the unreduced counts since the quads hold 4, not
		 // 2.
		 for(j=0; j<30; j++){
			 if(tileCounts[j]==4){
				 break;
			 }
		 }
		if(tileCounts[j+1]==4&&tileCounts[j+2]==4){
		  
			for(int i=0; i<tileCounts.length; i++){	
				if(tileCounts[i]==2){
				 achievementFlags[13] = 1;
				 unlockAchievement(5);
				    return true;
				}
			}
		  
		}
	return false;
   	}
	/**
	 * 同一花色一、二、三、五、七、八、九各两张
	 * @param handTiles 传入手牌
	 * @param hostFang  主副方
	 * @return          是/否
	 */
	private boolean checkTwosPattern(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// Each line needs exactly two each of 1, 2, 3, 5, 7, 8 and 9 in one suit, which already
		// makes 14 tiles, so in a 14-tile hand the 4 and 6 are absent.
		if((tileCounts[1]==2&&tileCounts[2]==2&&tileCounts[3]==2&&tileCounts[7]==2&&tileCounts[8]==2&&tileCounts[9]==2&&tileCounts[5]==2)||
	      (tileCounts[11]==2&&tileCounts[12]==2&&tileCounts[13]==2&&tileCounts[17]==2&&tileCounts[18]==2&&tileCounts[19]==2&&tileCounts[15]==2)||
		  (tileCounts[21]==2&&tileCounts[22]==2&&tileCounts[23]==2&&tileCounts[27]==2&&tileCounts[28]==2&&tileCounts[29]==2&&tileCounts[25]==2)){
        achievementFlags[12] = 1;
        unlockAchievement(6);
		    return true; 
		}
	return false;
}
	/**
	 * 全部由一、九数牌组成
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return           是/否
	 */
	private boolean checkOrphanPairs(int[] handTiles, int[] hostFang) {
		countsStale = false;
		countAllColors(handTiles, hostFang);
		// Six terminal codes summing to 14 means the hand holds nothing else; no set decomposition
		// is asked for.
		if((tileCounts[1]+tileCounts[9]+tileCounts[11]+tileCounts[19]+tileCounts[21]+tileCounts[29])==14){
		 achievementFlags[7] = 1;
		    return true;	
		 }else{
			 return false;
		 }
		
	}
	
	/**
	 * 同一花色一、九各三张，二至八各一张，且牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return           是/否
	 */
	private boolean checkPureStraight(int[] handTiles, int[] hostFang) {
		countsStale = false;
		// Unlike most checks, this one fills the counts through countColors instead of
		// countAllColors.
		countColors(handTiles, hostFang);
		// Each line needs at least three 1s, three 9s and one each of 2 to 8 in a suit, which is
		// 13 tiles; nothing is subtracted before canFormSets, so the full hand must decompose.
		if((tileCounts[1]>=3&&tileCounts[2]>=1&&tileCounts[3]>=1&&tileCounts[4]>=1&&tileCounts[5]>=1&&tileCounts[6]>=1&&tileCounts[7]>=1&&tileCounts[8]>=1&&tileCounts[9]>=3)||
		   (tileCounts[11]>=3&&tileCounts[12]>=1&&tileCounts[13]>=1&&tileCounts[14]>=1&&tileCounts[15]>=1&&tileCounts[16]>=1&&tileCounts[17]>=1&&tileCounts[18]>=1&&tileCounts[19]>=3)||  	  
		   (tileCounts[21]>=3&&tileCounts[22]>=1&&tileCounts[23]>=1&&tileCounts[24]>=1&&tileCounts[25]>=1&&tileCounts[26]>=1&&tileCounts[27]>=1&&tileCounts[28]>=1&&tileCounts[29]>=3)){
		 countsStale = false;
		 if(canFormSets(tileCounts)){
		 achievementFlags[3] = 1;
		 unlockAchievement(8);
	     return true;
	        
		}else{
			return false;
		    }
		}else{
		return false;	
		}
			
		}
	
	/**
	 * 全部由12、13、14、16、18和36号牌组成，且牌型成立
	 * @param handTiles  传入牌
	 * @param hostFang   主副牌
	 * @return          是或否
	 */
	private boolean checkMixedPattern(int[] handTiles, int[] hostFang) {
		countsStale = false;
		countAllColors(handTiles, hostFang);
		// A sum of 14 over these six codes means the hand uses only them.
		if(tileCounts[12]+tileCounts[13]+tileCounts[14]+tileCounts[16]+tileCounts[18]+tileCounts[36]==14){
			countsStale = false;
			if(canFormSets(tileCounts)){
				achievementFlags[2] = 1;
				return true;
			}else{
				return false;
			}	
		}return false;
	}
	
	/**
	 * 35、36、37号牌各有一组刻子，且牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkDragonTriplets(int[] handTiles, int[] hostFang) {
		countsStale = false;
		countAllColors(handTiles, hostFang);
		// Three each of 35, 36 and 37 take 9 tiles; canFormSets then judges the whole unreduced
		// hand.
		if(tileCounts[35]>=3 &&tileCounts[36]>=3&&tileCounts[37]>=3){
			countsStale = false;
			if(canFormSets(tileCounts)){
				achievementFlags[1] = 1;
		     unlockAchievement(9);
				return true;
			}else{
				return false;
			}	
		}else{
		return false;	
		}
	}
  
   /**
    * 31至34号牌各有一组刻子，且牌型成立
    * @param handTiles  传入手牌
    * @param hostFang   主副牌
    * @return          是/否
    */
	private boolean checkWindTriplets(int[] handTiles, int[] hostFang) {
		countsStale = false;
		countAllColors(handTiles, hostFang);
		// Four honor triplets take 12 tiles, and the rest is left to canFormSets on the full
		// counts.
		if(tileCounts[31]>=3 &&tileCounts[32]>=3&&tileCounts[33]>=3&&tileCounts[34]>=3){
			countsStale = false;
			if(canFormSets(tileCounts)){
				achievementFlags[0] = 1;
				return true;
			}else{
				return false;
			}	
		}
		return false;	
	}

	/**
	 * 三组数字相连的刻子，且其余牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkConsecutiveTriples(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		int i;
		// Takes the lowest code held exactly three times as the run start, then needs the next two
		// codes also at exactly 3, for example 5, 6 and 7 three times each.
		for(i=0; i<tileCounts.length; i++){
			if(tileCounts[i]==3){
				break;
			}
		}
		if(i>30){
			return false;
		}
		if(tileCounts[i]==3&&tileCounts[i+1]==3&&tileCounts[i+2]==3){
			for( int j=1; j<handTiles.length ;j++ ){
				if((handTiles[j]==tileCounts[i]&&(hostFang[j]==21||hostFang[j]>22))||(handTiles[j]==tileCounts[i+1]&&(hostFang[j]>22||hostFang[j]==21))||(handTiles[j]==tileCounts[i+2]&&(hostFang[j]>22||hostFang[j]==21))){
					return false;
				}
			}
			// The nine tiles of the run are removed, so canFormSets only has to place the
			// remaining five.
			tileCounts[i]-=3;
			tileCounts[i+1]-=3;
			tileCounts[i+2]-=3;
			countsStale = false;
			if(canFormSets(tileCounts)){
				 achievementFlags[22] = 1;
				 unlockAchievement(10);
				   return true;
			}else{
				return false;
			}	
		}
	    return false;	
	}
	/**
	 * 第14张牌与另外两张相同的牌组成刻子，且其余牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkPairOfSelected(int[] handTiles, int[] hostFang) {
		countColors(handTiles, hostFang);
		// The counts are indexed by the fourteenth tile's code; two copies are removed, and the
		// remainder must still form sets.
		if(tileCounts[handTiles[14]]>=2){
			tileCounts[handTiles[14]]-=2;
			countsStale = false;
			if(canFormSets(tileCounts)){
				achievementFlags[78] = 1;
				unlockAchievement(11);
				   return true;
			}else{
				return false;
			}	
		}	  
	   return false;	
	}
	/**
	 * 第14张牌与前后相邻的两张牌组成顺子，且其余牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkSequenceWithNeighbors(int[] handTiles, int[] hostFang) {
		 int j=0;
		 int k=0;
		 // Scans from position 1: j keeps the last position holding the code one below the
		 // fourteenth tile, and k the first holding one above. Both need hostFang below 10, and
		 // the loop stops at k, so j comes only from earlier positions. For a fourteenth tile of
		 // 15, positions holding 14 and 16 are needed.
		 for( int i=1; i<handTiles.length ;i++ ){
			 if(handTiles[i]==handTiles[14]-1&&hostFang[i]<10&&handTiles[14]!=-1){
				 j=i;
			 }
			 if(handTiles[i]==handTiles[14]+1&&hostFang[i]<10){
				 k=i;
				 break;
			 }
		 }
		 // Position 0 is never scanned, so a 0 left in j or k means that neighbor was not found.
		 if(j==0||k==0){
			 return false;
		 }else{
			  countColors(handTiles, hostFang);
			  // The three tiles of the run are taken out of the counts, so canFormSets checks only
			  // the rest.
			  tileCounts[handTiles[j]]--;
			  tileCounts[handTiles[k]]--;
			  tileCounts[handTiles[14]]--;
			  countsStale = false;	
			  if(canFormSets(tileCounts)){
				  achievementFlags[77] = 1;
					return true;
				}else{
					return false;
				}	
		 }
	}
	/**
	 * 第14张牌为三或七，与同花色一二或八九组成顺子，且其余牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkSelectedRun(int[] handTiles, int[] hostFang) {
		countColors(handTiles, hostFang);
		// Only one branch applies: a 3 needs the 1 and 2 of its suit, and a 7 needs the 8 and 9
		// (for example, a fourteenth tile of 27 with 28 and 29 held); the fourteenth tile's own
		// count is decremented along with them.
		if(handTiles[14]==3&&tileCounts[1]>=1&&tileCounts[2]>=1){
			tileCounts[1]--;
			tileCounts[2]--;
			tileCounts[3]--;
		}else if(handTiles[14]==13&&tileCounts[11]>=1&&tileCounts[12]>=1){
			tileCounts[11]--;
			tileCounts[12]--;
			tileCounts[13]--;
		}else if(handTiles[14]==23&&tileCounts[21]>=1&&tileCounts[22]>=1){
			tileCounts[21]--;
			tileCounts[22]--;
			tileCounts[23]--;
		}
		else if(handTiles[14]==7&&tileCounts[8]>=1&&tileCounts[9]>=1){
				tileCounts[7]--;
				tileCounts[8]--;
				tileCounts[9]--;
		}
		else if(handTiles[14]==17&&tileCounts[18]>=1&&tileCounts[19]>=1){
				tileCounts[17]--;
				tileCounts[18]--;
				tileCounts[19]--;
		}
		else if(handTiles[14]==27&&tileCounts[28]>=1&&tileCounts[29]>=1){
				tileCounts[27]--;
				tileCounts[28]--;
				tileCounts[29]--;
		}else{
			return false;
		}
		
		countsStale = false;
		if(canFormSets(tileCounts)){
			achievementFlags[76] = 1;
		   return true;
		}else{
			return false;
		}
	}
	/**
	 * 没有字牌（编号大于30的牌）
	 * @param handTiles 传入牌
	 * @param hostFang   主副牌
	 * @return          是或否
	 */
	private boolean checkNoInvalidTiles(int[] handTiles, int[] hostFang) {
		// Any code above 30, meaning an honor, fails the check; position 0 is skipped as in the
		// other checks.
		for(int i=1; i<handTiles.length; i++){
			if(handTiles[i]>30){
				return false;
			}
		}
		achievementFlags[75] = 1;
		unlockAchievement(12);
		return true;
	}
	
	/**
	 * 数牌恰好只含两门花色
	 * @param handTiles  传入牌
	 * @param hostFang   主副牌
	 * @return          是或否
	 */
	private boolean checkAllSuitsPresent2(int[] handTiles, int[] hostFang) {
		int i=0;
		int j=0;
		int k=0;
		// i, j and k mark the first, second and third suit as seen; codes 10, 20, 30 and the
		// honors set no mark, so honors do not affect the result.
		for(int c=1; c<handTiles.length; c++){
			if(handTiles[c]<10){
				i=1;
			}else if(handTiles[c]>10&&handTiles[c]<20){
				j=1;
			}else if(handTiles[c]>20&&handTiles[c]<30){
				k=1;
			}
		}
		// Exactly two marks means one suit is absent, so hands with three suits or with only one
		// suit both fail.
		if((i+j+k)==2){
			achievementFlags[74] = 1;
			unlockAchievement(13);
			return true;
		}else{
			return false;
	    }
	}
	/*
	 * 含一、九数牌的刻子
	 */
	private boolean checkAnyTriplet(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// A 1 or 9 number tile whose hostFang is 23 or more succeeds at once, without any set
		// test.
		for(int p=1; p<handTiles.length; p++){
			if(((handTiles[p]%10)==1||(handTiles[p]%10)==9)&&(handTiles[p]<30)&&hostFang[p]>=23){
				achievementFlags[72] = 1;
				return true;
			}
		}
			// Otherwise only the first of 1, 9, 11, 19, 21, 29 held three or more times is tried:
			// its triplet is removed and canFormSets alone decides, so a failing earlier triplet
			// means later ones are never tried.
			if(tileCounts[1]>=3){
				tileCounts[1]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}else{
					return false;
				}	
             }else if(tileCounts[9]>=3){
				tileCounts[9]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}else{
					return false;
				}	
		     }else if(tileCounts[11]>=3){
				tileCounts[11]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}
				else{
					return false;
				}	
		    }else if(tileCounts[19]>=3){
				tileCounts[19]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}else{
					return false;
			}	
	     }else if(tileCounts[21]>=3){
				tileCounts[21]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}else{
					return false;
				}	
		    }else if(tileCounts[29]>=3){
				tileCounts[29]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}else{
					return false;
				}	
		    }
						
		return false;
	}
	/*
	 * 同一花色123与789两组顺子，且其余牌型成立
	 */
	private boolean checkTripleSequenceSets(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// Suits are tried in the order 1-9, 11-19, 21-29; a suit holding 1, 2, 3 and 7, 8, 9 has
		// those six removed before canFormSets checks the rest.
		if(tileCounts[1]>=1&&tileCounts[2]>=1&&tileCounts[3]>=1&&tileCounts[7]>=1&&tileCounts[8]>=1&&tileCounts[9]>=1){
							tileCounts[1]--;
							tileCounts[2]--;
							tileCounts[3]--;
							tileCounts[7]--;
							tileCounts[8]--;
							tileCounts[9]--;
							countsStale = false;
							if(canFormSets(tileCounts)){
								achievementFlags[71] = 1;
								return true;
							}
		}
		if(tileCounts[11]>=1&&tileCounts[12]>=1&&tileCounts[13]>=1&&tileCounts[17]>=1&&tileCounts[18]>=1&&tileCounts[19]>=1){
							tileCounts[11]--;
							tileCounts[12]--;
							tileCounts[13]--;
							tileCounts[17]--;
							tileCounts[18]--;
							tileCounts[19]--;
							countsStale = false;
							if(canFormSets(tileCounts)){
								achievementFlags[71] = 1;
								return true;
							}
		}
		if(tileCounts[21]>=1&&tileCounts[22]>=1&&tileCounts[23]>=1&&tileCounts[27]>=1&&tileCounts[28]>=1&&tileCounts[29]>=1){
							tileCounts[21]--;
							tileCounts[22]--;
							tileCounts[23]--;
							tileCounts[27]--;
							tileCounts[28]--;
							tileCounts[29]--;
							countsStale = false;
							if(canFormSets(tileCounts)){
								achievementFlags[71] = 1;
								return true;
							}else{
								return false;
				}	
		    }
		return false;
	}
	/*
	 *同一花色六张相连的牌，且其余牌型成立
	 */
	private boolean checkSixStraight(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// Start codes are limited to last digits 0 to 4, so j+5 ends at digit 9 at most and never
		// runs into the next suit; for example, j=4 covers 4 to 9 and j=14 covers 14 to 19.
		for(int j=1; j<30; j++){	
		   if((j%10)<=4){
			if(tileCounts[j]>=1&&tileCounts[j+1]>=1&&tileCounts[j+2]>=1&&tileCounts[j+3]>=1&&tileCounts[j+4]>=1&&tileCounts[j+5]>=1){
							tileCounts[j]--;
							tileCounts[j+1]--;
							tileCounts[j+2]--;
							tileCounts[j+3]--;
							tileCounts[j+4]--;
							tileCounts[j+5]--;
							countsStale = false;
							if(canFormSets(tileCounts)){
								achievementFlags[70] = 1;
								return true;
							}else{
								// A failed start gives back its six tiles, so the next start is
								// tested on the full counts.
								tileCounts[j]++;
								tileCounts[j+1]++;
								tileCounts[j+2]++;
								tileCounts[j+3]++;
								tileCounts[j+4]++;
								tileCounts[j+5]++;
							}
					}
	     }
      
		}
		return false;
	}
	/*
	 * 两门花色数字相同的顺子，且其余牌型成立
	 */

	private boolean checkSuitStraights(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
					 // For each start from 1 to 7, the suit pairings first+second, first+third and
					 // second+third are tried with the same numbers (for example, j=4 takes 4-5-6
					 // and 14-15-16); each failure restores the six tiles before the next try.
					 for(int j=1; j<8; j++){
						 if(tileCounts[j]>=1&&tileCounts[j+1]>=1&&tileCounts[j+2]>=1&&tileCounts[j+10]>=1&&tileCounts[j+10+1]>=1&&tileCounts[j+10+2]>=1){
								tileCounts[j]--;
							    tileCounts[j+1]--;
							    tileCounts[j+2]--;
							    tileCounts[10+j]--;
							    tileCounts[10+j+1]--;
							    tileCounts[10+j+2]--;
								countsStale = false;
								 if(canFormSets(tileCounts)){
										 achievementFlags[69] = 1;
										 unlockAchievement(15);
										   return true;
										}else{
									   tileCounts[j]++;
								       tileCounts[j+1]++;
							    	   tileCounts[j+2]++;
							           tileCounts[j+10]++;
							           tileCounts[j+10+1]++;
							           tileCounts[j+10+2]++;
										}
							}
							if(tileCounts[j]>=1&&tileCounts[j+1]>=1&&tileCounts[j+2]>=1&&tileCounts[j+20]>=1&&tileCounts[j+20+1]>=1&&tileCounts[j+20+2]>=1){
								tileCounts[j]--;
							    tileCounts[j+1]--;
							    tileCounts[j+2]--;
							    tileCounts[20+j]--;
							    tileCounts[20+j+1]--;
							    tileCounts[20+j+2]--;
								countsStale = false;
								 if(canFormSets(tileCounts)){
										 achievementFlags[69] = 1;
										 unlockAchievement(15);
										   return true;
										}else{
									   tileCounts[j]++;
								       tileCounts[j+1]++;
								       tileCounts[j+2]++;
								       tileCounts[j+20]++;
								       tileCounts[j+20+1]++;
								       tileCounts[j+20+2]++;
										}
							}
							if(tileCounts[j+10]>=1&&tileCounts[j+11]>=1&&tileCounts[j+12]>=1&&tileCounts[j+20]>=1&&tileCounts[j+20+1]>=1&&tileCounts[j+20+2]>=1){
								tileCounts[j+10]--;
							    tileCounts[j+11]--;
							    tileCounts[j+12]--;
							    tileCounts[20+j]--;
							    tileCounts[20+j+1]--;
							    tileCounts[20+j+2]--;
									countsStale = false;
								 if(canFormSets(tileCounts)){
										 achievementFlags[69] = 1;
										 unlockAchievement(15);
										   return true;
										}else{
									   tileCounts[j+10]++;
								       tileCounts[j+11]++;
								       tileCounts[j+12]++;
								       tileCounts[j+20]++;
								       tileCounts[j+20+1]++;
								       tileCounts[j+20+2]++;
										}
							}
						   						
					} return false; 
	}

	/*
	 *31至34号牌共11张
	 */
	private boolean checkWindPairsSum(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// The total must be exactly 11, so a hand holding 12 of these tiles fails.
		if(tileCounts[31]+tileCounts[32]+tileCounts[33]+tileCounts[34]==11){
			 achievementFlags[8] = 1;
			return true;
		}
		return false;
	}

	/*
	 * 35至37号牌共8张
	 */
	private boolean checkDragonPairs(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// The total must be exactly 8: 8 of these tiles pass, while 9 fail.
		if(tileCounts[35]+tileCounts[36]+tileCounts[37]==8){
			 achievementFlags[9] = 1;
			return true;
		}
		return false;
	}

	/*
	 *同一花色三组相连的对子，且其余牌型成立
	 */
	private boolean checkPairRuns(int[] handTiles, int[] hostFang) {
		// For each start from 1 to 7 and each suit, three consecutive pairs such as 3-3, 4-4 and
		// 5-5 are removed and the rest is tested; countAllColors refills the counts before every
		// test, so a failed try never carries over.
		for(int j=1; j<8; j++){
			countAllColors(handTiles, hostFang);
			if(tileCounts[j]>=2&&tileCounts[j+1]>=2&&tileCounts[j+2]>=2){
				tileCounts[j]-=2;
				tileCounts[j+1]-=2;
				tileCounts[j+2]-=2;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[68] = 1;
			    	return true;
				}else{
					tileCounts[j]+=2;
					tileCounts[j+1]+=2;
					tileCounts[j+2]+=2;
				}
			}
			countAllColors(handTiles, hostFang);
			if(tileCounts[j+10]>=2&&tileCounts[j+11]>=2&&tileCounts[j+12]>=2){
				tileCounts[j+10]-=2;
				tileCounts[j+11]-=2;
				tileCounts[j+12]-=2;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[68] = 1;
					return true;
				}else{
					tileCounts[j+10]+=2;
					tileCounts[j+11]+=2;
					tileCounts[j+12]+=2;
				}
			}
			countAllColors(handTiles, hostFang);
			if(tileCounts[j+20]>=2&&tileCounts[j+21]>=2&&tileCounts[j+22]>=2){
				tileCounts[j+20]-=2;
				tileCounts[j+21]-=2;
				tileCounts[j+22]-=2;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[68] = 1;
					return true;
				}else{
					tileCounts[j+20]+=2;
					tileCounts[j+21]+=2;
					tileCounts[j+22]+=2;
				}
			}
		}
		return false;
	}

	/*
	 *没有一、九数牌 
	 */
	private boolean checkEmptyOrphans(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// Passes when none of the six terminal codes is held; honors are allowed.
		if(tileCounts[1]==0&&tileCounts[9]==0&&tileCounts[11]==0&&tileCounts[19]==0&&tileCounts[21]==0&&tileCounts[29]==0){
			achievementFlags[67] = 1;
			unlockAchievement(16);
			return true;
		}
		return false;
	}
	
	/*
	 * 统计可拆出的刻子数，返回2、3、4，不成立返回-1
	 */
	private int countTriplets(int[] handTiles, int[] hostFang) {
		int f=0;
		   // f counts hostFang groups marked 23: after a hit, j skips two more positions, so
		   // positions 1 to 3 all marked 23 add 1 and the scan resumes at position 4.
		   for(int j=1; j<hostFang.length; j++){
			   if(hostFang[j]==23){
				     f++;
				     j+=2;
			   }
		   }
		 int g=0;  
         countColors(handTiles, hostFang);
		 // Each code held exactly three times is removed and tested on its own; countColors
		 // refills the counts after every try, so g counts triplets that can each be split off
		 // individually, not triplets that can all be split off together.
		 for(int w=1; w<tileCounts.length; w++){
			    if(tileCounts[w]==3){
			    	tileCounts[w]-=3;
			    	countsStale = false;
			    	if(canFormSets(tileCounts)){
			    	 g++;
			    	 }
			    	else{
			    		 tileCounts[w]+=3;
			    	 }
			    	countColors(handTiles, hostFang);
			    	}
			    }
			    // g is checked before g+f: g=2 with f=2 returns 2, while g=1 with f=3, or g=4,
			    // returns 4; any other combination gives -1.
			    if(g==2){
					        achievementFlags[65] = 1;
					        return 2;
				        }else
				    		   if(g==3){
						          achievementFlags[32] = 1;
						          return 3;
					        }else
						            if(g+f==4){
							          achievementFlags[11] = 1;
							          return 4;
						    }else{
							       return -1;
						}
			   	
           }
	
	/*
	 * 两门花色数字相同的刻子，且其余牌型成立
	 */
	private boolean checkTripleAcrossSuits(int[] handTiles, int[] hostFang) {
		countColors(handTiles, hostFang);
		// For each number from 1 to 9, the suit pairings are tried in turn: a triplet of that
		// number in two suits is removed and canFormSets tests the rest, and on failure the six
		// tiles are put back before the next pairing.
		for(int t=1; t<10; t++){
			if(tileCounts[t]>=3&&tileCounts[t+10]>=3){
						tileCounts[t]-=3;
						tileCounts[t+10]-=3;
						countsStale = false;
						if(canFormSets(tileCounts)){
							achievementFlags[64] = 1; 
							unlockAchievement(18);
							return true;
						}else{
							tileCounts[t]+=3;
				    	    tileCounts[t+10]+=3;    
						      }
		      }
			
			
			
			   if(tileCounts[t]>=3&&tileCounts[t+20]>=3){
					tileCounts[t]-=3;
					tileCounts[t+20]-=3;
					countsStale = false;
					if(canFormSets(tileCounts)){
						  achievementFlags[64] = 1; 
						  unlockAchievement(18);
						  return true;
						}else{
							tileCounts[t]+=3;
							 tileCounts[t+20]+=3;
					      }
			      }
			   
			   
			   
			   
			   if(tileCounts[t+20]>=3&&tileCounts[t+10]>=3){
					tileCounts[t+20]-=3;
					tileCounts[t+10]-=3;
					countsStale = false;
					if(canFormSets(tileCounts)){
						  achievementFlags[64] = 1; 
						  unlockAchievement(18);
						  return true;
						}else{
							tileCounts[t+20]+=3;
							tileCounts[t+10]+=3;    
					      }
			      }
	  }
	return false;
 
   }
}
