/*
 * Rates a password as Weak, Medium or Strong from its length and from how many of four character
 * classes it contains: digits, upper-case ASCII letters, lower-case ASCII letters and ASCII
 * punctuation. The password must not be null, and null is returned for an empty password or for
 * one that matches none of these classes.
 */
package com.selnevik.utils;

/**
 * 密码强度判定
 */
public class PassWordUtil {
	public static final String STRONG="Strong";
	public static final String MEDIUM="Medium";
	public static final String WEAK="Weak";
	public static String getPwdSecurityLevel(String password){
		int length = password.length();
        /**密码强度等级*/
        int level = 0;
      //循环判断密码中的字符类型  
        //数字Number_flag  大写字母LetterUpper_flag  小写字母LetterLower_flag  特殊字符Others_flag  
        int Number_flag=0, LetterUpper_flag=0, LetterLower_flag=0, Others_flag=0;  
        
        for(int i=0; i < password.length(); i++){  
            char passwordChar = password.charAt(i);  
            if(passwordChar >= '0' && passwordChar <= '9'){//for Numbers  
            	Number_flag++;  
            }
            else if(passwordChar >= 'A' && passwordChar <= 'Z'){//for Letters and 将其统计,LetterUpper_flag  
            	LetterUpper_flag++;
            }
            else if(passwordChar >= 'a' && passwordChar <= 'z'){//for Letters and 将其统计,LetterLower_flag  
            	LetterLower_flag++;  
            }
            else if(  (passwordChar >= 0x21 && passwordChar <= 0x2F)  
                    || ( passwordChar >= 0x3A && passwordChar <= 0x40)  
                    || ( passwordChar >= 0x5B && passwordChar <= 0x60)  
                    || ( passwordChar >= 0x7B && passwordChar <= 0x7E) ){//for special Characters  
                Others_flag++;  
            }  
        }  
        
        if (Number_flag!=0) {
        	level++;
		}
        if (LetterUpper_flag!=0){
        	level++;
        }
        if (LetterLower_flag!=0) {
        	level++;
        }
        if (Others_flag!=0) {
        	level++;
		}

        // Under 12 characters, one or two classes is Weak, three is Medium and four is Strong.
        // From 12 up, one is Weak, two is Medium and three or four is Strong. For example "abc123"
        // (6 characters, two classes) is Weak, while "abcdefgh1234" (12 characters, two classes)
        // is Medium.
        if(length>0 && length<12){
        	if (level==1 || level==2) {
        		return WEAK;
			}else if(level==3){
				return MEDIUM;
			}else if (level==4) {
				return STRONG;
			}
        }else if(length<12){
        	 return null;
        }else{
        	if (level==1) {
        		return WEAK;
			}else if(level==2){
				return MEDIUM;
			}else if (level==3 || level==4) {
				return STRONG;
			}
        }
        return null;
    }
}
