package com.cyrovik.engine;

import android.content.Context;

import java.io.FileDescriptor;

/**
 * Класс для работы с SDK
 */
public class SDK {
    static {
        // The library loads when the class is first used, before any native method can run. If
        // loading fails, that first use throws UnsatisfiedLinkError.
        System.loadLibrary("cyrovik-mobile-engine");
    }

    /**
     * Инициализирует SDK
     */
    public static native int initialize(Context context, String appDir);

    /**
     * Загружает антивирусные базы
     */
    public static native int loadDatabase();

    /**
     * Выгружает антивирусные базы
     */
    public static native void unloadDatabase();

    /**
     * Подготавливает SDK к сканированию
     */
    public static native void prepareScan();

    /**
     * Устанавливает опции сканирования
     */
    public static native void setScanOptions(ScanOptions options);

    /**
     * Получает опции сканирования
     */
    public static native ScanOptions getScanOptions();

    /**
     * Сканирует файл по пути
     * @param path путь к файлу
     * @return результат сканирования
     */
    public static native ScanResult scanFile(String path);

    /**
     * Сканирует файл через дескриптор
     * @param descriptor файловый дескриптор
     * @return результат сканирования
     */
    public static ScanResult scanFileDescriptor(FileDescriptor descriptor) {
        // A null path means the descriptor was not opened by path.
        return scanFileDescriptor(null, descriptor);
    }

    /**
     * Сканирует файл через дескриптор
     * @param path путь, в случае если файл был открыт по пути
     * @param descriptor файловый дескриптор
     * @return результат сканирования
     */
    public static native ScanResult scanFileDescriptor(String path, FileDescriptor descriptor);

    /**
     * Позволяет прервать сканирование
     */
    public static native void interruptScan();

    /**
     * Возвращает версию
     */
    public static native String getVersion();

    /**
     * Возвращает информацию об антивирусных базах
     */
    public static native DatabaseInfo[] getDatabaseInfo();

    /**
     * Возвращает информацию об антивирусных базах в виде строки
     */
    public static native String getDatabaseInfoString();

    /**
     * Устанавливает обработчик угроз
     */
    public static native void setThreatCallback(Callback<ThreatInfo> callback);

    /**
     * Устанавливает обработчик сканирования
     */
    public static native void setScanCallback(Callback2<String, Boolean> callback);

    /**
     * Устанавливает обработчик завершения сканирования
     */
    public static native void setScanDoneCallback(Callback<String> callback);

    /**
     * Устанавливает обработчик ошибок
     */
    public static native void setErrorCallback(Callback<String> callback);
}
