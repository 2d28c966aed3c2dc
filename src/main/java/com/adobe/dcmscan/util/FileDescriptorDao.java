package com.adobe.dcmscan.util;

import java.util.List;

public interface FileDescriptorDao {
    FileDescriptor findByUri(String uri);

    List<FileDescriptor> findAllByUri(String uri);

    List<FileDescriptor> getAll();

    List<FileDescriptor> getAllDocuments(boolean isDocument);

    /**
     * Get all of the file descriptors whose modified date lies between the two input dates
     * @param startDate Start date of the range
     * @param endDate End date of the range
     * @return A list of all of the file descriptors
     */
    List<FileDescriptor> loadAllBetweenDates(long startDate, long endDate);

    void reset();

    void insert(FileDescriptor fileDescriptor);

    void insertAll(List<FileDescriptor> fileDescriptors);

    void delete(FileDescriptor fileDescriptor);

    /**
     * DocumentDetector passes duplicate rows and rows for images no longer in the library in one
     * call.
     */
    void deleteAll(List<FileDescriptor> fileDescriptors);
}
